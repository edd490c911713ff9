#!/bin/bash
# $1 = target dir. Explodes the AARs copied by maven-dependency-plugin, puts their classes on the class path,
# then builds target/resources.ap_ (app res + AAR res + assets) and R.java for the app and every AAR package.
set -euo pipefail
T="$1"; FW=/usr/share/android-framework-res/framework-res.apk; M=src/main
explode() {  # $1 = dir with *.aar, $2 = class output dir
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="${a%.aar}"; rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do  # unzip exits 11 when the -x pattern matches nothing
      if [ -e "$j" ]; then unzip -q -o "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; fi
    done
  done
}
explode "$T/aars/main" "$T/classes"
explode "$T/aars/test" "$T/test-classes"
RES=(-S $M/res); PKGS=()
for d in "$T"/aars/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
done
# ViewPagerIndicator apklib (copied by the pom): its res/ and the three classes the code uses (its IcsLinearLayout does not compile here)
V="$T/vpi"; rm -rf "$V/src" "$V/res"
unzip -q -o "$V"/library-*.apklib 'res/*' 'src/com/viewpagerindicator/'{CirclePageIndicator,PageIndicator,IconPagerAdapter}.java -d "$V"
RES+=(-S "$V/res"); PKGS+=(com.viewpagerindicator)
mkdir -p "$T/generated-sources/r"
EXTRA=$(IFS=:; echo "${PKGS[*]:-}")
aapt package -f --auto-add-overlay -M $M/AndroidManifest.xml "${RES[@]}" -A $M/assets -I "$FW" \
  -F "$T/resources.ap_" -m -J "$T/generated-sources/r" ${EXTRA:+--extra-packages "$EXTRA"}
