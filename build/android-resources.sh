#!/usr/bin/env bash
# 构建的 Android 部分（由 pom.xml 在 generate-sources 阶段调用）：
# 解开 AAR，classes.jar 进 target/classes（只有测试期才用的进 target/test-classes）；
# 用 Debian 的 aapt 为本应用和各库生成 R，把 res 与 assets 打进资源包；
# 再写出 Robolectric 读取的 test_config.properties。
set -euo pipefail
target=$1
framework=$2
root=$(pwd)
rm -rf "$target/aar/unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar/unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/unpacked/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  out="$target/test-classes"
  if [ -f "$target/aar/main/$name.aar" ]; then
    out="$target/classes"
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$out" && jar xf "$jar"); fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garratra.dahuilang.mi
CONFIG
