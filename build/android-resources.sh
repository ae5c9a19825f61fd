#!/usr/bin/env bash
# Build step run by Maven in generate-sources (what the Android Gradle plugin would do):
# unpacks the AAR dependencies (classes onto the class path, res/ into aapt), fixes the AAR
# resources that Debian's aapt 10 can't read, and runs aapt to make R and target/resources.ap_.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
unpacked=$target/aar-unpacked
gen=$target/generated-sources/r
mkdir -p "$unpacked" "$target/classes" "$gen"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt 10 knows no resource directories above API 29
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
        s/<id name=/<item type="id" name=/g;
        s/(<attr name="android:[A-Za-z]+")\s+format="[^"]*"/$1/g;
        s/<attr format="[^"]*" (name="android:[A-Za-z]+")/<attr $1/g;
        s#<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g;'
      find "$dir/res" -path '*/values*' -prune -o -name '*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
    fi
    touch "$dir/.done"
  fi
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$target/classes" && unzip -q -o "$jar" -x 'META-INF/*')
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  [ -n "$pkg" ] && packages+=("$pkg")
done

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --extra-packages com.zaldevia.icampus:com.zaldevia.icourse:com.zaldevia

# the app's R: nested classes open, so that each AAR package gets a tiny R extending them
app_r=$gen/edu/alnefen/icampus/R.java
sed -i 's/public static final class/public static class/' "$app_r"
kinds=$(sed -n 's/^    public static class \([a-z]*\) {/\1/p' "$app_r")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  case "$pkg" in edu.alnefen.icampus|com.zaldevia.icampus|com.zaldevia.icourse|com.zaldevia) continue ;; esac
  out=$gen/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for k in $kinds; do echo "  public static final class $k extends edu.alnefen.icampus.R.$k {}"; done
    echo "}"
  } > "$out"
done
