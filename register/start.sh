#!/bin/sh
# Starts the POS (com.talmeno.asr.GdPos) with the fiscal printer stand-in on FPTR (SIMFPTR).
# Usage: register/start.sh [run folder]   (after `mvn -B verify`, which fills target/)
# The run folder (default ~/asr-register) is made once as a copy of this folder, so the files the
# POS writes stay out of the repository and a second start keeps the day's data.
# Without a display an Xvfb server is started on :99.
REG_DIR=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$REG_DIR")
RUN=${1:-$HOME/asr-register}
[ -d "$RUN" ] || cp -r "$REG_DIR" "$RUN"
# the POS dates its build by the files below class/
[ -e "$RUN/class" ] || ln -s "$ROOT/target/classes" "$RUN/class"
# the POS writes /home/reg/PrinterType and looks into /home/reg/gd90
mkdir -p /home/reg/gd90 2>/dev/null || sudo -n mkdir -p -m 777 /home/reg/gd90 2>/dev/null
if [ -z "$DISPLAY" ]; then
	Xvfb :99 -screen 0 1024x768x24 >/dev/null 2>&1 &
	export DISPLAY=:99
	sleep 1
fi
cd "$RUN" && exec java -DREG=001 -cp "$ROOT/target/classes:$ROOT/target/lib/*" \
	com.talmeno.fiscalsim.FiscalUnitSim SIMFPTR com.talmeno.asr.GdPos
