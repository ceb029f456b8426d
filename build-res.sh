#!/bin/sh
# Unpacks every aar dependency: its classes go to target/classes, its res/ joins ours in aapt, which writes R
# for the app, com.yimilibrary and each library package, and the resource package that Robolectric loads.
set -e
mkdir -p target/generated-sources/r target/classes
res="-S src/main/res"; pkgs="com.yimilibrary"
for a in target/aar/*.aar; do
  d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd target/classes && unzip -qo "../../$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J target/generated-sources/r -F target/resources.ap_
