#!/usr/bin/env bash
# 构建: AAR 的 classes.jar 解到 classes; aapt 打包资源, 资源 id 按 R.java 固定
set -e
out="$1"; fwres="$2"
mkdir -p "$out/classes" "$out/test-classes"
for dir in main test; do
	dest=classes; [ "$dir" = test ] && dest=test-classes
	for aar in "$out"/aars/$dir/*.aar; do
		[ -f "$aar" ] || continue
		unzip -p "$aar" classes.jar > "$out/aar-classes.jar"
		unzip -o -q "$out/aar-classes.jar" -d "$out/$dest"
	done
done
rm -f "$out/aar-classes.jar"
# res 拷贝, 由 R.java 写 public.xml
rm -rf "$out/res" "$out/aapt-gen"
mkdir -p "$out/res/values" "$out/aapt-gen"
[ -d src/main/res ] && cp -r src/main/res/. "$out/res/"
{
	for f in "$out"/res/drawable*/* "$out"/res/layout/* "$out"/res/anim/*; do
		[ -f "$f" ] || continue
		t=$(basename "$(dirname "$f")"); n=$(basename "$f"); echo "${t%%-*} ${n%%.*}"
	done
	cat "$out"/res/values/*.xml | grep -o '<\(color\|dimen\|string\|attr\|style\|enum\) name="[^"]*"' | sed 's/<\([a-z]*\) name="\([^"]*\)"/\1 \2/'
} > "$out/res-names.txt"
awk -f build/public.awk "$out/res-names.txt" src/main/java/com/zalvilio/ehealth/check/R.java > "$out/res/values/public.xml"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$out/aapt-gen" -M src/main/AndroidManifest.xml -S "$out/res" "${assets[@]}" \
	-I "$fwres" -F "$out/app.ap_"
