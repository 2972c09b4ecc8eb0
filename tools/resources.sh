#!/usr/bin/env bash
# Unpacks the AARs that Maven copied under target/aar, puts their classes on the class path
# (compile ones into target/classes, test-only ones into target/test-classes) and has aapt link
# the app's resources with theirs, writing R for the app and for every library.
set -e
T=target
mkdir -p $T/unpacked $T/generated-sources/r $T/classes $T/test-classes
RES=''
PKGS=''
for aar in $T/aar/*/*/*.aar; do
  d=$T/unpacked/$(basename "$aar" .aar)
  rm -rf "$d"
  unzip -qo "$aar" -d "$d"
  case $aar in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'; fi
  if [ $out = $T/classes ] && [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I "$1" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${PKGS#:}"
