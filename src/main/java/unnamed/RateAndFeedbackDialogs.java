/*
 * Shows a bottom-anchored five-star rating dialog and a free-text feedback dialog, and passes the
 * results on as intents. Tapping a star tints every star up to it, swaps the image and the title,
 * and chooses the action button: five stars opens the store listing and records rateClicked, while
 * fewer stars opens the feedback dialog. Feedback goes out as an ACTION_SEND mail whose body adds
 * the app version, package, device model, Android release, screen size and free storage. The
 * preference key rateClicked is written both by the rate path and by non-empty feedback sent from
 * the rating flow.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import com.lanlavo.base.AppContext;
import photoeditorfree.photoeditorpro.photoeditor.R;

public class RateAndFeedbackDialogs {

    /**
     * Returns without doing anything on a null or finishing activity, and ignores the case where
     * no app can handle the mail intent.
     */
    private static void sendFeedbackEmail(final Activity activity, String feedback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The screen size feeds the Resolution line, which is written as height x width, for
        // example 2340x1080 on a portrait display 1080 pixels wide.
        DisplayMetrics display_metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(display_metrics);
        int display_width = display_metrics.widthPixels;
        int display_height = display_metrics.heightPixels;

        try {
            Intent send_intent = new Intent(Intent.ACTION_SEND);

            send_intent.putExtra(Intent.EXTRA_EMAIL, ScreenBreakpoints.SUPPORT_EMAILS);

            StringBuilder body = new StringBuilder();
            body.append(activity.getString(R.string.gh) + "(V"
                    + DeviceSupport.getVersionName(AppContext.getAppContext()) + ")");
            body.append("\n");

            // Null feedback simply leaves out this block; otherwise the user's text is set off by
            // one blank line before it and two blank lines after it.
            if (feedback != null) {
                body.append("\n");
                body.append(feedback);
                body.append("\n");
                body.append("\n");
                body.append("\n");
            }

            body.append("Package Name:" + DeviceSupport.getPackageName(AppContext.getAppContext()));
            body.append("\n");
            body.append("Device Model:" + Build.MODEL);
            body.append("\n");
            body.append("Android SDK:" + Build.VERSION.RELEASE);
            body.append("\n");
            body.append("Resolution:" + display_height + "x" + display_width);
            body.append("\n");

            // An empty string means storage is not ready, so the Free Capacity line is left out.
            String capacity = getStorageCapacity(activity);
            if (!capacity.equals("")) {
                body.append("Free Capacity: " + capacity);
            }

            send_intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            send_intent.putExtra(Intent.EXTRA_SUBJECT, "EditorPro Feedback");
            send_intent.setType("text/plain");

            // When the package com.google.android.gm is installed, the intent is pinned to it;
            // otherwise the system picks the handler.
            if (DeviceSupport.isPackageInstalled(AppContext.getAppContext(), "com.google.android.gm")) {
                send_intent.setPackage("com.google.android.gm");
                send_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            activity.startActivity(send_intent);
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    // free/total capacity of the external storage, in MB
    public static String getStorageCapacity(Context context) {
        // Returns "" when storage is not mounted, and callers treat "" as having no data.
        if (!isExternalStorageReady(context)) {
            return "";
        }

        String dir_path = Environment.getExternalStorageDirectory().getPath();
        if (dir_path != null && !dir_path.equals("")) {
            File dir = new File(dir_path);
            if (dir.exists()) {
                // StatFs counts blocks, so each size is blocks times block size divided by
                // 1048576; for example, 250000 free blocks of 4096 bytes gives 976.5625, which is
                // formatted as 976.6.
                StatFs stat_fs = new StatFs(dir_path);
                long block_size = stat_fs.getBlockSize();
                long available_blocks = stat_fs.getAvailableBlocks();
                long total_blocks = stat_fs.getBlockCount();
                // Making one_mb a float turns the division into floating point, so the fraction
                // survives for the "0.0" format.
                float one_mb = 1024 * 1024;

                NumberFormat numberFormat = new DecimalFormat("0.0");
                String str = numberFormat.format(available_blocks * block_size / one_mb);
                str += "/";
                str += numberFormat.format(total_blocks * block_size / one_mb);
                str += "MB";
                return str;
            }
        }
        return "";
    }

    /**
     * Opens the store details page for this app's package, pins it to com.android.vending when
     * that is installed, and ignores ActivityNotFoundException when nothing handles market: URIs.
     */
    private static void openMarketPage(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + DeviceSupport.getPackageName(AppContext.getAppContext())));

            if (DeviceSupport.isPackageInstalled(AppContext.getAppContext(), "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }

            activity.startActivity(intent);
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Storage counts as ready only when it is mounted and its root directory exists or can be
     * created.
     */
    private static boolean isExternalStorageReady(Context context) {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File central_dir = Environment.getExternalStorageDirectory();
            String central_dir_path = central_dir.getPath();

            File available_dir = new File(central_dir_path);
            return available_dir.exists() || available_dir.mkdirs();
        } else {
            return false;
        }
    }

    /**
     * isRated marks calls made from the rating flow; only in that case does sending non-empty
     * feedback record rateClicked.
     */
    public static void showFeedbackDialog(final Activity activity, final boolean isRated) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The EditText is the dialog's whole content: six lines tall, with text starting at the
        // top left.
        final EditText editText = new EditText(activity);
        editText.setHint(R.string.c5);
        editText.setLines(6);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        editText.setLayoutParams(layoutParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final AlertDialog alertDialog;
        int padding = DimensionUtils.dpToPx(activity, 12);
        // Pads the view by 12dp on the left, top and right, and by nothing at the bottom.
        builder.setView(editText, padding, padding, padding, 0);

        // A null listener means the negative button only dismisses the dialog.
        builder.setNegativeButton(R.string.c6, null);

        builder.setPositiveButton(R.string.c7,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Concatenating with "" turns the Editable into a String.
                        String feedback = editText.getText() + "";

                        sendFeedbackEmail(activity, feedback);

                        // The positive button is disabled while the field is empty, so this length
                        // check matches what that button already allows.
                        if (isRated && editText.length() > 0) {
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("rateClicked", true).apply();
                        }
                    }
                });

        // The text watcher and the focus listener below capture this instance, and they touch its
        // buttons and window only after show.
        alertDialog = builder.create();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps the soft keyboard visible whenever the field has focus.
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });

        // The positive button is disabled only after show, because the dialog's buttons exist only
        // once it is shown; it starts disabled because the field starts empty.
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * The action for one to four stars: closes the rating dialog and opens the feedback dialog
     * with isRated set to true.
     */
    private static void onLaterClicked(AlertDialog rateDialog, final Activity activity, View view) {
        rateDialog.dismiss();

        showFeedbackDialog(activity, true);
    }

    /**
     * The action for five stars: closes the dialog, opens the store page and records rateClicked
     * whether or not the store opened.
     */
    private static void onRateClicked(AlertDialog rateDialog, final Activity activity, View view) {
        rateDialog.dismiss();

        openMarketPage(activity);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("rateClicked", true).apply();
    }

    /**
     * Tints each star up to and including the tapped one with -18355 and stops at the tapped view,
     * so pos ends as its index; starLis is attached only to these five stars.
     */
    private static void updateRatingStars(ImageView[] rateStars, TextView tvRateTitle, int[] rateStrAr, ImageView ivDialog, int[] imgs, TextView tvRate, View cancel, View later,
                                          TextView tvRatingTitle, View.OnClickListener rateLis, View.OnClickListener laterLis, View v) {
        int pos = 0;
        int length = rateStars.length;
        for (pos = 0; pos < length; pos++) {
            ImageView star = rateStars[pos];
            DeviceSupport.tintDrawable(star.getDrawable(), -18355);
            if (star == v) {
                break;
            }
        }

        // pos indexes the parallel title and image arrays, so the fourth star (pos 3) shows the
        // fourth title and the fourth image.
        tvRateTitle.setText(rateStrAr[pos]);
        ivDialog.setImageResource(imgs[pos]);
        tvRate.setVisibility(View.VISIBLE);

        // pos 4 is the fifth star: it hides Later and No thanks and turns the action button into
        // rate, while any lower rating keeps them and points the button to feedback.
        if (pos == 4) {
            // 最后一个
            later.setVisibility(View.GONE);
            cancel.setVisibility(View.GONE);
            tvRatingTitle.setText(R.string.fn);
            tvRate.setText(R.string.fb);
            tvRate.setOnClickListener(rateLis);
        } else {
            later.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            tvRatingTitle.setText(R.string.fd);
            tvRate.setText(R.string.ew);
            tvRate.setOnClickListener(laterLis);
        }

        // Stars after the tapped one get the other tint, which undoes an earlier higher choice;
        // for example, tapping star 2 after star 5 recolors stars 3 to 5.
        for (int i = pos + 1; i < length; i++) {
            ImageView iv = rateStars[i];
            DeviceSupport.tintDrawable(iv.getDrawable(), -5263441);
        }
    }

    /**
     * Returns without doing anything on a null or finishing activity; otherwise inflates the
     * layout, binds its views and shows the dialog pinned to the bottom.
     */
    public static void showRateDialog(Activity activity) {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        AlertDialog.Builder alertDialog_Builder = new AlertDialog.Builder(activity);

        View view = LayoutInflater.from(activity).inflate(R.layout.ax, null);
        alertDialog_Builder.setCustomTitle(null).setView(view).setCancelable(true);
        final AlertDialog rate_dialog = alertDialog_Builder.create();
        bindRateDialogViews(rate_dialog, activity, view);

        // remove the padding of the decor view so the dialog spans the full width
        Window window = rate_dialog.getWindow();
        View decorView = window.getDecorView();
        decorView.setPadding(0, 0, 0, 0);

        // Together with the zero decor padding, MATCH_PARENT width and BOTTOM gravity make the
        // dialog a full-width bottom sheet with a custom animation.
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.windowAnimations = R.style.fi;
        wmlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wmlp);

        // 去掉对话框默认背景
        window.setBackgroundDrawableResource(android.R.color.transparent);
        rate_dialog.show();
    }

    /**
     * The image, title and star arrays are parallel by star index and must each keep five entries,
     * to match the five-star loop below and the pos 4 check in updateRatingStars.
     */
    private static void bindRateDialogViews(final AlertDialog rate_dialog, final Activity activity, View view) {
        final ImageView img = view.findViewById(R.id.kk);
        TextView tvRateTitle = (TextView) view.findViewById(R.id.kr);
        TextView tvRate = (TextView) view.findViewById(R.id.kh);
        View later = view.findViewById(R.id.kq);
        View cancel = view.findViewById(R.id.kj);
        TextView tvRatingTitle = (TextView) view.findViewById(R.id.ki);

        final int[] imgs = new int[]{
                R.drawable.ik,
                R.drawable.il,
                R.drawable.im,
                R.drawable.in,
                R.drawable.io
        };

        int[] rateStrAr = new int[]{
                R.string.fi,
                R.string.fj,
                R.string.fk,
                R.string.fl,
                R.string.fm};

        final ImageView[] rateStars = new ImageView[]{
                (ImageView) view.findViewById(R.id.kl),
                (ImageView) view.findViewById(R.id.km),
                (ImageView) view.findViewById(R.id.kn),
                (ImageView) view.findViewById(R.id.ko),
                (ImageView) view.findViewById(R.id.kp)
        };

        // rateLis and laterLis are not attached here; updateRatingStars gives one of them to
        // tvRate on each star tap.
        final View.OnClickListener laterLis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLaterClicked(rate_dialog, activity, view);
            }
        };
        final View.OnClickListener rateLis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRateClicked(rate_dialog, activity, view);
            }
        };

        // One shared listener serves every star; updateRatingStars tells them apart by comparing
        // the clicked view.
        final View.OnClickListener starLis = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                updateRatingStars(rateStars, tvRateTitle, rateStrAr, img, imgs, tvRate, cancel,
                        later, tvRatingTitle, rateLis, laterLis, v);
            }
        };

        // Later and No thanks (shown for 1 to 4 stars) only close the dialog.
        final View.OnClickListener closeLis = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rate_dialog.dismiss();
            }
        };
        later.setOnClickListener(closeLis);
        cancel.setOnClickListener(closeLis);

        // The bound of 5 must match the length of rateStars.
        for (int i = 0; i < 5; i++) {
            rateStars[i].setOnClickListener(starLis);
        }

        // Sets the initial title, formatted with a second string, which stays in place until a
        // star is tapped.
        tvRateTitle.setText(activity.getString(R.string.ff,
                activity.getString(R.string.aa)));
    }


}
