/*
 * Holds two constants: the save counts that trigger a rating request, and the recipients of the
 * feedback mail.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;

/**
 * Fixed values of the rate prompt and the feedback mail.
 */
public class ScreenBreakpoints {

    /** Save counts on which the share screen asks for a rating. */
    public static final Collection<Integer> rateCounts = Arrays.asList(2, 5, 10, 20, 40);

    public static final String[] SUPPORT_EMAILS = new String[]{"feedback@photoeditor.example"};
}
