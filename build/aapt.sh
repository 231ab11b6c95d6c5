#!/usr/bin/env bash
# Links the app's resources with every AAR's resources using Debian's aapt:
# makes R.java for the app and each library package, and the resource APK Robolectric loads.
# Unpacks each AAR beside itself first.
# Usage: build/aapt.sh AAR_DIR R_DIR APK_OUT FRAMEWORK_RES
set -euo pipefail
aars=$1 rdir=$2 apk=$3 framework=$4
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir" && (cd "$dir" && jar xf "$aar"); }
done
for dir in "$aars"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    # aapt 1 rejects <id name="x"/>; <item type="id" name="x"/> is the same resource.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
  fi
done
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J "$rdir" -F "$apk" --extra-packages "$extra"
