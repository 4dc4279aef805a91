#!/usr/bin/env bash
# Run by the pom at generate-sources, after copy-dependencies put the AARs in target/aar/<scope>/.
# Unpacks each AAR's classes.jar and libs/*.jar into target/classes (test scope: target/test-classes),
# makes R for the app and each AAR package plus the resource package target/app.ap_ with one aapt call,
# compiles R into target/classes and writes the test_config.properties that points Robolectric at app.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for aar in "$T"/aar/*/*.aar; do
  scope=$(basename "$(dirname "$aar")") x=$T/aar-x/$(basename "$aar" .aar)
  out=$T/classes
  if [ "$scope" = test ]; then out=$T/test-classes; fi
  unzip -qo "$aar" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  # the old support library and android.arch: classes only (their res clash with androidx.core's attributes)
  case $(basename "$x") in com.android.support.*|android.arch.*) continue ;; esac
  if [ "$scope" = test ]; then continue; fi
  if [ -d "$x/res" ]; then
    # aapt v1 rejects <id name="…"/> in values
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$x/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)")
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
# --version-name/-code only fill in what the manifest lacks (ARouter.init needs a versionName)
aapt package -f -m --auto-add-overlay --version-code 1 --version-name 1.0 -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F "$T/app.ap_"
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$T/test-classes/com/android/tools/test_config.properties"
