#!/bin/sh
# Unpacks the AAR dependencies (classes.jar onto the class path, res/ and manifests aside) and runs
# Debian's aapt over src/main/res plus every main AAR's res: R.java for the app and each AAR package,
# and target/resources.ap_, the resource package Robolectric reads.
set -e
T="$1"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-res" "$T/generated-sources/r"
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  out="$T/aar-res/$name"
  if [ -f "$T/aars/main/$name.aar" ]; then dest="$T/classes"; else dest="$T/test-classes"; fi
  if [ ! -f "$out/.done" ]; then
    rm -rf "$out" && mkdir -p "$out"
    unzip -qo "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
    if [ -d "$out/res" ]; then
      # aapt v1 knows neither the short <id name=".."/> tag nor android:lStar (API 31).
      find "$out/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    fi
    touch "$out/.done"
  fi
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$dest"
done
res_args=""
pkgs=""
for aar in "$T"/aars/main/*.aar; do
  out="$T/aar-res/$(basename "$aar" .aar)"
  [ -f "$out/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs="$pkgs${pkgs:+:}$pkg" ;; esac
  [ -d "$out/res" ] && res_args="$res_args -S $out/res"
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res_args \
  -I "$FW" -F "$T/resources.ap_" -J "$T/generated-sources/r" --extra-packages "$pkgs"
