#!/bin/bash
# Unpacks the AARs Maven copied, merges their classes, and compiles the resources with Debian's aapt
# into R.java and the resource file Robolectric reads.
set -e
cd "$(dirname "$0")/target"
rm -rf aar aar-classes generated-sources/r; mkdir -p aar aar-classes generated-sources/r
S=""; P="com.fendario"
for f in aars/*.aar; do n=$(basename $f .aar); mkdir -p aar/$n; unzip -q -o $f -d aar/$n
  [ -f aar/$n/classes.jar ] && unzip -q -o aar/$n/classes.jar -d aar-classes
  [ -d aar/$n/res ] && S="$S -S aar/$n/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/$n/AndroidManifest.xml | head -1); [ -n "$p" ] && P="$P:$p"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" -J generated-sources/r -F resources.ap_
mkdir -p test-classes/com/android/tools
cat > test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(cd .. && pwd)/src/main/assets
android_custom_package=com.fendario.dafc
EOT
