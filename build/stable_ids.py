#!/usr/bin/env python3
"""Prints an aapt2 --stable-ids file from the given R.java files: package:type/name = 0x7f..."""
import re, sys
seen = {}
for path in sys.argv[1:]:
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind and kind != "styleable":
            seen[(kind, m.group(1))] = int(m.group(2), 0)
for (kind, name), value in sorted(seen.items(), key=lambda kv: kv[1]):
    print(f"com.beldedex.neatreader.r2.main:{kind}/{name} = 0x{value:08x}")
