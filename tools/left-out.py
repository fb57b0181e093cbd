#!/usr/bin/env python3
"""Recomputes build/left-out.txt: compiles, leaves out the files with errors, repeats until green.
Usage (from the project root):  python3 tools/left-out.py [FILE ...]
FILEs (paths under src/main/java) are taken off the list first, to try bringing them in.
Extra arguments for Maven can be given in MVN_ARGS."""
import os, re, subprocess, sys

LIST = 'build/left-out.txt'
ERR = re.compile(r'target/src-in/(\S+?\.(?:kt|java))\b')


def read():
    return [l.rstrip('\n') for l in open(LIST)]


def write(lines):
    open(LIST, 'w').write(''.join(l + '\n' for l in sorted(set(lines))))


lines = [l for l in read() if l.split(' ')[0] not in sys.argv[1:]]
write(lines)
while True:
    run = subprocess.run(['mvn', '-B', '-q', 'compile', *os.environ.get('MVN_ARGS', '').split()],
                         capture_output=True, text=True)
    bad = sorted({m.group(1) for l in run.stdout.splitlines() if l.startswith('[ERROR]') for m in ERR.finditer(l)})
    if run.returncode == 0:
        print('green:', len(lines), 'files left out')
        break
    if not bad:
        sys.exit(run.stdout[-5000:] + run.stderr[-2000:])
    print('leaving out', len(bad), 'files', flush=True)
    lines += bad
    write(lines)
