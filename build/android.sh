#!/bin/bash
# Unpacks the support library's AARs onto the class path and makes R and the resource package with
# Debian's aapt, then tells Robolectric where they are. Argument: Maven's target directory.
set -e
target="$1"
aars="$target/aars"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"
  rm -rf "$aars/$name"
  unzip -q -o "$aar" -d "$aars/$name"
  if [ -f "$aars/$name/classes.jar" ]; then
    unzip -q -o "$aars/$name/classes.jar" -d "$target/classes"
  fi
done
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
  -M src/main/AndroidManifest.xml -S src/main/res \
  -S "$aars/com.android.support.appcompat-v7/res" \
  -S "$aars/com.android.support.support-compat/res" \
  -S "$aars/com.android.support.coordinatorlayout/res" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
