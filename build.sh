#!/usr/bin/env bash
set -e
npm ci
rm -rf target
mvn -q dependency:copy-dependencies
C=node_modules/@capacitor/android/capacitor/src/main T=target
i=0 L= P=com.getcapacitor.android
r() { aapt2 compile --dir $1 -o $T/$i.zip; L+=" -R $T/$((i++)).zip"; }
for a in $T/dependency/*.aar; do
  d=${a%.aar}; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && r $d/res && P+=:$(sed -n 's/.*package="\([^"]*\).*/\1/p' $d/AndroidManifest.xml)
done
r $C/res; r src/main/res
awk '/final class/{t=$5} /static int/{n=$4; if(t=="style")gsub("_",".",n); printf "com.garriren.ulupspaces:%s/%s = 0x%x\n",t,n,$6}' \
  src/main/java/com/garriren/ulupspaces/R.java > $T/ids
aapt2 link -o $T/app.apk --manifest src/main/AndroidManifest.xml -I $T/dependency/android-all-*.jar -A src/main/assets \
  -A $C/assets --auto-add-overlay $L --stable-ids $T/ids --java $T/gen --extra-packages $P
mkdir $T/src && cp -r $T/gen/. $C/java/. src/main/java/. $T/src
mvn -B test
