#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts each AAR's classes on the class path, compiles and links
# the AARs' and the app's resources with Debian's aapt2 into the resources apk that Robolectric reads,
# writes R.java for the app and for every library package, and Robolectric's test_config.properties.
# Usage: scripts/android-res.sh <build directory>
set -euo pipefail
T=$1
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt2 >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }
mkdir -p "$T/aars-x" "$T/res-compiled" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
pkgs=com.brarivik.lxhk
libs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar); x="$T/aars-x/$name"
  if [ ! -d "$x" ]; then
    mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$T/classes"
  fi
  pkg=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    [ -f "$T/res-compiled/$name.zip" ] || aapt2 compile --dir "$x/res" -o "$T/res-compiled/$name.zip"
    libs+=(-R "$T/res-compiled/$name.zip")
  fi
done
rm -f "$T/res-compiled/app.zip"
aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" \
  -R "$T/res-compiled/app.zip" --java "$T/generated-sources/r" --extra-packages "$pkgs" -o "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.brarivik.paxz
PROPS
