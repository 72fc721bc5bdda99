#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path (<build dir>/classes) and
# links the app's resources with theirs; aapt writes R.java for the app and each library package.
set -e
T=${1:-target}
for f in $T/aar/*.aar; do
  d=${f%.aar}; mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
done
PKGS=$(for d in $T/aar/*/; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1; done | paste -sd:)
RES=$(for d in $T/aar/*/res; do echo -n " -S $d"; done)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages $PKGS -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=photoeditorfree.photoeditorpro.photoeditor
P
