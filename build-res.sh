#!/bin/sh
# Unzips each AAR: classes.jar (+ libs/*.jar) into target/classes; res/ and assets/ to aapt, which writes
# R.java for the app and every library package, and the resources apk target/app.ap_ that Robolectric loads.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES=""; ASSETS=""; PKGS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
for a in $T/aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d $T/classes; fi
  done
  if [ -d "$d"/res ]; then RES="$RES -S $d/res"; fi
  if [ -n "$(ls -A "$d"/assets 2>/dev/null)" ]; then ASSETS="$ASSETS -A $d/assets"; fi
  if [ -s "$d"/R.txt ]; then PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${PKGS#:}" -J $T/generated-sources/r -F $T/app.ap_
