#!/usr/bin/env bash
set -euo pipefail
t=target; rm -rf $t/aar-x $t/aapt $t/generated-sources/r; mkdir -p $t/aar-x $t/aapt $t/classes $t/generated-sources/r
libs=(); pkgs=()
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar); d=$t/aar-x/$n; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/MANIFEST.MF'; done
  case $(unzip -p "$a" AndroidManifest.xml | grep -o 'package="android.support[^"]*') in ?*) continue;; esac  # classes only: their res repeat AndroidX core's
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -e '/<attr name="android:lStar"\/>/d' {} +
    aapt2 compile --dir "$d/res" -o $t/aapt/$n.zip; libs+=($t/aapt/$n.zip)
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
aapt2 compile --dir src/main/res -o $t/aapt/app.zip
pkgs+=(com.beldedex.neatreader.r2.nrshared com.leon.lfilepickerlibrary)
extra=$(IFS=:; echo "${pkgs[*]}")
# stable ids: the given R classes (main: decimal ids, nrshared: hex ids), styleables left out
python3 build/stable_ids.py src/main/java/com/beldedex/neatreader/r2/main/R.java src/main/java/com/beldedex/neatreader/r2/nrshared/R.java > $t/stable-ids.txt
aapt2 link -o $t/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --stable-ids $t/stable-ids.txt --non-final-ids --auto-add-overlay --java $t/generated-sources/r --extra-packages "$extra" "${libs[@]}" -R $t/aapt/app.zip -A src/main/assets
mkdir -p $t/classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.beldedex.neatreader.r2.main\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $t/classes/com/android/tools/test_config.properties
# framework-res (API 29) lacks android:lStar, stripped above; core's compat inflater still reads the index
grep -rl 'ColorStateListItem_lStar=' $t/generated-sources/r | xargs -r sed -i -E 's/^([[:space:]]*)public static int ColorStateListItem_lStar=([0-9]+);/&\n\1public static int ColorStateListItem_android_lStar=\2;/'
