#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class path and runs aapt: R for the app and each library, and the resource apk.
# Called by Maven (generate-sources) with the framework-res.apk to link against.
set -euo pipefail
framework=$1
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes $t/generated-sources/r
unpack() { # aar dir, classes dir
  local aar=$1 out=$t/aar/$(basename "$1" .aar)
  unzip -qo "$aar" -d "$out"
  for j in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$j" ] && { unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ]; }
  done
  return 0
}
for a in $t/aars/*.aar; do unpack "$a" $t/classes; done
for a in $t/test-aars/*.aar; do [ -f "$a" ] && unpack "$a" $t/test-classes; done
res=() pkgs=(com.jess.ui)
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt2 syntax that aapt (v1) refuses
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr [^>]*)format="[^"]*"([^>]*name="android:)#\1\2#g; s#(<attr [^>]*name="android:[^"]*")\s*format="[^"]*"#\1#g' {} +
  # android:lStar (API 31) is missing from API 29's framework: an app attribute keeps the styleable's field name
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -f $t/generated-sources/r/com/miritor/calvavex/Manifest.java  # the project keeps its own Manifest
