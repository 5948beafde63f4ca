#!/usr/bin/env bash
# Stand-in for the serial electronic scale (no scale is attached here).
# Makes a pty pair with socat and writes the scale's frames to one end, five times a second;
# the program opens the other end as its serial port.
#
#   stubs/scale/scale.sh [plain|yousheng] [folder]
#
# folder (default /tmp/weight-scale) gets:
#   ttyScale0  the port for the program: start it with -Dgnu.io.rxtx.SerialPorts=<folder>/ttyScale0
#   weight     the weight written, in kg (default 1.25); change it while running to change the reading
# plain frames:    "ST,GS,  1.25kg\r\n"  (read by COM.readPort / WeightUtil.getDefaultWeight)
# yousheng frames: 0xFF, status 0x43 (decimal point 3, stable), three BCD bytes low first, in 0.01 units
#                  (read by COM.readPortForYousheng); the Russia screen's "Grams to kg" box (ticked at
#                  start) takes them as grams: write 1500 to the weight file for 1.5 kg
# Unread frames are dropped before each new one, as a scale's reader would only see the latest.
set -euo pipefail
mode="${1:-plain}"
dir="${2:-/tmp/weight-scale}"
mkdir -p "$dir"
[ -f "$dir/weight" ] || echo 1.25 > "$dir/weight"
rm -f "$dir/ttyScale0" "$dir/ttyScale1"

socat pty,raw,echo=0,link="$dir/ttyScale0" pty,raw,echo=0,link="$dir/ttyScale1" &
socat_pid=$!
trap 'kill $socat_pid 2>/dev/null' EXIT
while [ ! -e "$dir/ttyScale0" ] || [ ! -e "$dir/ttyScale1" ]; do sleep 0.1; done

python3 - "$mode" "$dir" "$socat_pid" <<'PY'
import os, sys, termios, time
mode, folder, socat_pid = sys.argv[1], sys.argv[2], int(sys.argv[3])
port = os.open(os.path.join(folder, "ttyScale0"), os.O_RDWR | os.O_NOCTTY | os.O_NONBLOCK)
out = os.open(os.path.join(folder, "ttyScale1"), os.O_RDWR | os.O_NOCTTY)
while True:
	try:
		os.kill(socat_pid, 0)
	except OSError:
		break
	with open(os.path.join(folder, "weight")) as f:
		weight = float(f.read().strip() or 0)
	if mode == "yousheng":
		digits = "%06d" % round(weight * 100)
		frame = bytes([0xFF, 0x43, int(digits[4:6], 16), int(digits[2:4], 16), int(digits[0:2], 16)])
	else:
		frame = ("ST,GS,%7.2fkg\r\n" % weight).encode()
	termios.tcflush(port, termios.TCIFLUSH)
	os.write(out, frame)
	time.sleep(0.2)
PY
