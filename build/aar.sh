#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
# target/classes, their res/ beside src/main/res into Debian's aapt, which writes R (app and
# libraries) and the compiled resources (target/app.ap_) that Robolectric reads.
set -euo pipefail
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res=()
for f in "$out"/aars/*.aar; do
	d="$out/aar/$(basename "$f" .aar)"
	unzip -q -o "$f" -d "$d"
	[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes"
	for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out/classes"; done
	[ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay \
	--extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.v7.appcompat \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$out/generated-sources/r" -F "$out/app.ap_"
# Manifest.java is the app's own; aapt writes one for the declared permission.
rm -f "$out/generated-sources/r/com/calsavan/longthanh/Manifest.java"
