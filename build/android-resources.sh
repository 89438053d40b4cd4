#!/usr/bin/env bash
# Makes what the Android build tools would: unpacks the AARs that Maven copied to target/aar
# (their classes into the class folders), compiles their resources and the app's with Debian's
# aapt2, links them into target/resources.ap_ with R classes for the app and every library, and
# tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/res-flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

libs=() packages=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  dest="$T/classes"; [ "$scope" = test ] && dest="$T/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
    libs+=(-R "$T/res-flat/$name.zip")
  fi
done

# framework-res.apk is API 29: attributes of later APIs that AndroidX uses get their real ids here.
extra="$T/aar-x/android-extra"
mkdir -p "$extra/res/values"
cat > "$extra/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$extra/AndroidManifest.xml"
aapt2 compile --dir "$extra/res" -o "$T/res-flat/android-extra.zip"
aapt2 link -x -o "$T/android-extra.apk" -I "$FW" --manifest "$extra/AndroidManifest.xml" "$T/res-flat/android-extra.zip"

aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
extra_packages=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$T/resources.ap_" -I "$FW" -I "$T/android-extra.apk" \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${libs[@]}" -R "$T/res-flat/app.zip" -A src/main/assets \
  --java "$T/generated-sources/r" --extra-packages "$extra_packages"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.prisatix.socialassistant
PROPS
