#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes into
# target/classes, builds the app's resources with Debian's aapt (R classes for the app and every
# library package) and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
rm -rf $T/aarx $T/r; mkdir -p $T/aarx $T/r $T/classes $T/test-classes/com/android/tools
S=(); P=()
for f in $T/aar/*.aar; do
  d=$T/aarx/$(basename $f .aar); mkdir -p $d; unzip -q -o $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -q -o $j -d $T/classes; fi; done
  if [ -d $d/res ]; then S+=(-S $d/res); fi
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
# aapt v1 knows no <id name=".."/> shorthand, and with the API 29 framework no android:lStar (API 31)
sed -i -e 's/<id name=/<item type="id" name=/' -e '/<attr name="android:lStar"/d' $T/aarx/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${P[*]}")"
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/r -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.pelvitix.app\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
