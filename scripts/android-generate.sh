#!/usr/bin/env bash
# Unpacks the support-library .aar files, then generates R (Debian's aapt) and the AIDL interfaces
# (Debian's aidl), and points Robolectric at the manifest and the resources. Run by Maven in
# generate-sources with the build directory as its argument.
set -euo pipefail
cd "$(dirname "$0")/.."
t=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes" "$t/generated-sources/r" "$t/generated-sources/aidl" "$t/aar-unpacked"

resdirs=()
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    case "$name" in
      *androidx.test*|*monitor*) unzip -q -o "$dir/classes.jar" -d "$t/test-classes" -x 'META-INF/*' ;;
      *) unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' ;;
    esac
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I "$framework" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$t" && pwd)/resources.ap_
android_custom_package=com.wbez.app
EOT

if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    if ! grep -q '^parcelable' "$f"; then
      aidl -Isrc/main/aidl -o"$t/generated-sources/aidl" "$f"
    fi
  done
fi
