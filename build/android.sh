#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (target/classes; androidx.test ones, for Robolectric only, in target/test-classes),
# makes every R class with Debian's aapt from src/main/res, the stand-ins' res and the AARs' res,
# and writes the resource apk and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-unpacked $T/generated-sources/r
res_args=(-S src/main/res)
for r in stubs/*/res; do [ -d "$r" ] && res_args+=(-S "$r"); done
packages=com.example.middle:com.example.mupdatelib:com.lzy.imagepicker
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    dest=$T/classes; case "$name" in androidx.test*) dest=$T/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1 || true
    done
  fi
  case "$name" in androidx.test*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res_args[@]}" -I "$FRAMEWORK" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.example.uad.advertisingcontrol
android_merged_assets=$PWD/src/main/assets
PROPS
