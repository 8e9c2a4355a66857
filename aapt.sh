#!/bin/sh
# Called by the build (pom.xml): puts each AAR's classes.jar into the class output (the test AARs into
# the test output), then Debian's aapt makes R.java for the app and for each AAR package with resources,
# and the binary resources file that Robolectric reads.
# Arguments: AAR folder, class output, test class output, R source folder, resources file.
set -e
aars=$1; classes=$2; testclasses=$3; gen=$4; apk=$5
res=""; pkgs=""
for f in "$aars"/*.aar "$aars"/test/*.aar; do
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  case $f in
    */test/*) out=$testclasses ;;
    *) out=$classes
       if [ -d "$d/res" ]; then
         res="$res -S $d/res"
         pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
       fi ;;
  esac
  mkdir -p "$out"; [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
done
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk" --extra-packages "${pkgs#:}"
