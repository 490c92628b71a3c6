#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path, and has Debian's aapt make R for
# the app and for every library package, plus the resources package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/generated-sources/r" "$target/classes" "$target/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    # androidx.test:monitor is a test library: its classes go to the test class path only
    case "$name" in
      monitor-*) unzip -q -o "$dir/classes.jar" -d "$target/test-classes" ;;
      *) unzip -q -o "$dir/classes.jar" -d "$target/classes" ;;
    esac
  fi
  case "$name" in monitor-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -f "$target"/classes/META-INF/*.kotlin_module
# stubs/res holds the resources of the outside libraries that stubs/java replaces
packages+=(com.science.baserecyclerviewadapter me.drakeet.support.about)
# helplib (src/main/java) names its resources by its own package
packages+=(moe.shizuku.support.helplib)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
# where Robolectric finds the app's resources and manifest
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$PWD/$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=weltania.stopapp
EOT
