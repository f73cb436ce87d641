#!/usr/bin/env python3
"""Writes the game's binary data files into src/main/resources (run from anywhere).

Plain placeholder data in the formats the game's code reads or its loaders define:
tables, the team database, menu scripts, /hdr, blank art and silent sounds. Python 3 standard library only.
The text files (string banks /en.txt and /fr.txt: line n = string id n; /moregames) are kept as they are.
"""
import math, os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def put(name, data):
    with open(os.path.join(OUT, name.lstrip('/')), 'wb') as f:
        f.write(bytes(data))


def le16(*v): return b''.join(struct.pack('<H', x & 0xFFFF) for x in v)
def le32(*v): return b''.join(struct.pack('<I', x & 0xFFFFFFFF) for x in v)
def be16(*v): return b''.join(struct.pack('>H', x & 0xFFFF) for x in v)
def be32(*v): return b''.join(struct.pack('>I', x & 0xFFFFFFFF) for x in v)


# ---- trigonometry (GameCore.init) --------------------------------------------------------------
def tables():
    put('/sintab.bin', le16(*[round(65536 * math.sin(2 * math.pi * k / 256)) for k in range(64)]))
    # atan(k/64) in 1/256 turns rises by 0 or 1 per step: one shared step mask, 8 rows = 8 octants
    f = [round(math.atan(k / 64) * 128 / math.pi) for k in range(65)]
    mask = sum((f[k + 1] - f[k]) << (63 - k) for k in range(64))
    rows = [(0, 1), (64, -1), (64, 1), (128, -1), (128, 1), (192, -1), (192, 1), (0, -1)]
    put('/atan.bin', bytes(b for s, d in rows for b in (s & 255, d & 255)) + struct.pack('>Q', mask)
        + bytes((s + d * f[64]) & 255 for s, d in rows))
    # int tables are big-endian. Pitch markings in pitch pixels (GameScreenRenderer.projectToScreen
    # projection of world x 0..24622 across, y 0..32015 along): 05 lines and halfway line, 10 the boards
    # behind them, 06-09 the boxes; 7 arcs and 3 spots as (w, h) 11, centre 12, (start, arc angle) 13
    P = lambda x, y: [v * 1125 // 1000 for v in proj(x, y)]
    X, Y, M = 24622, 32015, 16007
    outline = lambda d: [(-d, -d), (X + d, -d), (X + d, M), (-d, M), (-d, Y + d), (X + d, Y + d), (X + d, M)]
    box = lambda half, depth, end: [(12311 - half, end), (12311 - half, abs(end - depth)),
                                    (12311 + half, abs(end - depth)), (12311 + half, end)]
    for n, pts in ((5, outline(0)), (10, outline(800)), (6, box(7300, 5031, 0)), (7, box(7300, 5031, Y)),
                   (8, box(3313, 1677, 0)), (9, box(3313, 1677, Y))):
        put('/ad%02d.bin' % n, be32(*[v for x, y in pts for v in P(x, y)]))
    arcs = [(X // 2, M, 3310, 2791, 0, 360), (12311, 3355, 3310, 2791, 307, 106), (12311, Y - 3355, 3310, 2791, 127, 106),
            (0, 0, 362, 305, 270, 90), (0, Y, 362, 305, 180, 90), (X, 0, 362, 305, 0, 90), (X, Y, 362, 305, 90, 90),
            (X // 2, M, 0, 0, 0, 360), (12311, 3355, 0, 0, 0, 360), (12311, Y - 3355, 0, 0, 0, 360)]
    size, centre, angles = [], [], []
    for x, y, rx, ry, a, b in arcs:
        (x0, y0), (x1, y1), (cx, cy) = P(x - rx, y - ry), P(x + rx, y + ry), P(x, y)
        size += [max(abs(x1 - x0), 3), max(abs(y1 - y0), 3)]
        centre += [cx, cy]
        angles += [a, b]
    put('/ad11.bin', be32(*size))
    put('/ad12.bin', be32(*centre))
    put('/ad13.bin', be32(*angles))
    for n in (21, 22):                                                   # loaded, never read
        put('/ad%02d.bin' % n, be32(0))
    put('/ad32.bin', be32(*range(16)))                                  # knock-out draw permutation
    put('/ad33.bin', bytes(k % 12 for k in range(48)))                  # group-match venues 0..11
    put('/ad34.bin', bytes((k * 5) % 12 for k in range(15)))            # knock-out venues 0..11
    for n, top in ((36, 50000), (37, 100000)):                          # leaderboard seeds
        put('/ad%d.bin' % n, b''.join(b'PLAYER'.ljust(16, b'\0') + be32(top - r * top // 10)
                                      for r in range(10)))


def jdiv(a, b): return abs(a) // abs(b) * (1 if (a < 0) == (b < 0) else -1)      # Java's int division


def proj(x, y):
    """GameScreenRenderer.updateCamera (match camera): world (x across, y along) -> pitch pixels"""
    ys = x * 1038 >> 8
    a = (1024 - jdiv((99840 - ys) << 10, 99840 + 195141)) * ys >> 10
    b = (164736 - ((99840 - a) * 129 >> 8)) >> 4
    return (((jdiv((y - 16007) * b, 16007) << 4) + 164736) >> 8) + 147, (a >> 8) + 16


# ---- team database /tdata.bin -----------------------------------------------
COLOURS = [(0xF0F0F0, 0), (0x202020, 1), (0xD02020, 2), (0x2040C0, 3), (0x20A040, 4), (0xF0D020, 5),
           (0xF08020, 6), (0x60B0F0, 7), (0x802040, 10), (0x808080, 11)]
FORMATIONS = [(0, 1, 2, 4, 5, 6, 7, 9, 10, 16, 17), (0, 1, 2, 4, 5, 7, 8, 9, 11, 12, 13), (0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 12),
              (0, 2, 3, 4, 6, 7, 8, 9, 10, 16, 17), (0, 1, 2, 3, 4, 5, 7, 8, 9, 16, 17), (0, 2, 3, 4, 6, 7, 9, 10, 11, 12, 13),
              (0, 1, 2, 3, 4, 5, 6, 7, 9, 10, 12), (0, 1, 2, 4, 5, 7, 9, 11, 15, 13, 12), (0, 1, 2, 4, 5, 6, 14, 10, 15, 16, 17),
              (0, 1, 2, 4, 5, 6, 7, 14, 9, 10, 12), (0, 2, 3, 4, 6, 7, 9, 10, 15, 16, 17), (0, 1, 2, 4, 5, 7, 9, 11, 16, 17, 13),
              (0, 1, 2, 3, 4, 5, 7, 9, 11, 12, 13), (0, 2, 3, 4, 6, 7, 14, 8, 9, 10, 12)]   # Effects.formations
BENCH = [1, 3, 6, 8, 11, 13, 4]                       # role nibbles of players 11..17 (0 would read as 8)


def tdata():
    table_at = 1 + 4 + 4 * len(COLOURS)
    recs, pos = [], table_at + 1 + 2 * 38
    for t in range(38):
        shirt, second = 2 + t % 8, (t * 3 + 1) % 10
        r = bytearray(19) + bytes([second, shirt, second, shirt, shirt, 0, shirt, 0])      # kit 1: white shirt
        r += bytes([(t % 14) << 4 | 1, 0x11, 60 + (t * 7) % 31])
        roles = [{16: 12, 17: 13}.get(c, c) for c in FORMATIONS[t % 14]] + BENCH
        for i in range(18):
            name = b'Player %d' % (i + 1)
            level = (t + i) % 5 + 1
            stats = sum(((level + (j + i) % 3) % 8) << (3 * j) for j in range(10)) | (i % 3) << 30   # skin t4 0..2 (rows 0, 1; 2 drawn as 1)
            r += bytes([roles[i] << 4 | len(name)]) + name + le32(stats) + bytes([i + 1, (i % 4) | (i & 1) << 4 | (t % 4) << 6])
        recs.append(bytes(r))
    offs = []
    for r in recs:
        offs.append(pos)
        pos += len(r)
    put('/tdata.bin', bytes([1]) + le32(table_at) + b''.join(le32(c | k << 24) for c, k in COLOURS)
        + bytes([5]) + le16(*offs) + b''.join(recs))


# ---- player animations, leg lookups, stands map (read by GameScreenRenderer) ---------------------------
def anims():
    """94 animations (ids the match uses: 0..15, 93); 8 directions of frame 0 of the outfield set,
    the keeper ids (10..13) of the keeper set, the trophy (93) 3 frames."""
    anim_count, recs = 94, b''
    for a in range(anim_count):
        n = 3 if a == 93 else 1
        fid = (2 if 10 <= a <= 13 else 1) << 8
        recs += bytes([255, 0, 1, 0, 2, 2]) + le16(n) + b''.join(bytes([d]) + le16(*[fid + k for k in range(n)])
                                                                  for d in range(8))
    put('/playergfx.anim', bytes([0, 0, 0, 2, 4]) + le16(anim_count) + bytes(2 + 2 * anim_count + 2) + recs)
    for name in ('keeper', 'outfield', 'default'):
        put('/%s_lookup' % name, le16(0x7FFF, 0x7FFF, 0x7FFF))           # no legs for frames 0..2
    put('/pitch_char_no_sides.chr', le16(*[(r * 111 + c) % 4 for r in range(11) for c in range(111)]))


def sounds():
    """Silent standard MIDI files: one track, a tempo, one second of rest"""
    trk = b'\0\xff\x51\x03\x07\xa1\x20' + b'\x83\x60\xff\x2f\x00'
    for k in range(4):
        put('/snd%d.mid' % k, b'MThd' + be32(6) + be16(0, 1, 480) + b'MTrk' + be32(len(trk)) + trk)


# ---- blank art: indexed PNGs and .spr sheets ----------------------------------
def png(w, h, pix, pal, clear=None):
    """Indexed PNG, PLTE right after IHDR; pix(x, y) -> palette index; entry `clear` is transparent."""
    def chunk(t, d): return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = b''.join(b'\0' + bytes(pix(x, y) for x in range(w)) for y in range(h))
    out = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
    out += chunk(b'PLTE', b''.join(bytes(rgb(c)) for c in pal))
    if clear is not None:
        out += chunk(b'tRNS', bytes(0 if k == clear else 255 for k in range(len(pal))))
    return out + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b'')


def block(w, h, index, box=None, clear=0):
    """pix function: `index` inside box (x0, y0, x1, y1), else the transparent entry"""
    x0, y0, x1, y1 = box or (0, 0, w, h)
    return lambda x, y: index if x0 <= x % w < x1 and y0 <= y < y1 else clear


def spr(n, w, h, pix, pal, clear=None, dx=0, dy=0):
    """n frames of w x h side by side on one sheet"""
    return le16(n) + b''.join(le16(k * w, 0, w, h, dx, dy) for k in range(n)) + png(n * w, h, pix, pal, clear)


def plain(name, w, h, colour, n=1):
    """A one-colour picture (n > 1: that many frames)"""
    data = png(w, h, lambda x, y: 0, [colour]) if n == 1 else spr(n, w, h, lambda x, y: 0, [colour])
    put(name, data)


# palette entries 0..30 are rewritten from the kit colours, 31 stays transparent (player-type sprites)
KIT = [0x000000] + [0x808080] * 31
LAYERS = {'pg00': (1, 0.35, 0.7), 'pg01': (16, 0.15, 0.35), 'pg02': (7, 0.7, 0.85), 'pg03': (28, 0.1, 0.15),
          'pg04': (10, 0.85, 1.0)}


def art():
    for name, c in (('logo0', 0xFFFFFF), ('logo1', 0x2050A0), ('logo2', 0xC02020), ('logo2_fr', 0x2020C0)):
        plain('/%s.png' % name, 160, 80, c)
    for name, w, h, c in (('highlight_top', 16, 8, 0xFFFFFF), ('highlight_side', 3, 16, 0xFFFFFF),
                          ('highlight_bottom', 16, 3, 0xFFFFFF), ('possessionbar', 120, 8, 0x303030),
                          ('goldenball', 8, 8, 0xE8C830), ('bg_green', 240, 400, 0x0B3D1E), ('mascot_big', 60, 80, 0xE08020),
                          ('m_header', 240, 36, 0x1E6B34), ('arrow_left', 8, 8, 0xFFFFFF), ('arrow_right', 8, 8, 0xFFFFFF),
                          ('start_marker', 8, 8, 0xFFFFFF), ('end_marker', 8, 8, 0xFFFFFF), ('sfball', 6, 6, 0xFFFFFF),
                          ('bouncespot', 6, 4, 0x204020), ('shadow', 16, 6, 0x000000), ('offside', 40, 12, 0xE8C830),
                          ('plr_bar', 120, 14, 0x202020), ('score', 80, 16, 0x202020), ('plrname', 100, 14, 0x202020),
                          ('stopwatch', 40, 16, 0x202020)):
        plain('/%s.png' % name, w, h, c)
    for k, c in enumerate((0xFFFFFF, 0xE8C830, 0xD02020, 0x2040C0)):
        plain('/box_icon%d.png' % k, 24, 24, c)
    put('/flag_overlay.png', png(50, 41, lambda x, y: 1 if x in (0, 49) or y in (0, 40) else 0, [0, 0xFFFFFF], 0))
    plain('/mascots.spr', 24, 32, 0xE08020, 2)
    # kit-coloured pictures (palette entries rewritten by the code): shirts, crowd tiles, grass
    put('/mshirt.png', png(24, 24, block(24, 24, 1, (4, 2, 20, 22), 17), [0x808080] * 17 + [0], 17))
    put('/teamselshirt.png', png(40, 40, block(40, 40, 1, (6, 4, 34, 36), 13), [0x808080] * 13 + [0], 13))
    put('/pitch_char_no_sides.png', png(16, 64, lambda x, y: 4 * (y // 16), [0x808080] * 16))
    put('/grass.png', png(64, 64, lambda x, y: y // 32, [0x2E8B3A, 0x28803A]))
    pal = lambda P, rows: le16(0, 0, P, 0) + bytes(rows)                 # 8-byte header, rows of RGB
    put('/grasspal.bin', pal(6, [0x2E, 0x8B, 0x3A, 0x28, 0x80, 0x34] * 3))
    put('/refereepal.bin', pal(6, [0x20, 0x20, 0x20, 0xF0, 0xC0, 0xA0]))
    put('/ref_cardpal.bin', pal(3, [0xE8, 0xC8, 0x30, 0xD0, 0x20, 0x20]))
    put('/pointers_newpal.bin', pal(3, [c for k in range(7) for c in rgb((0xE8C830, 0xFFFFFF, 0xD02020, 0x2040C0,
                                                                          0x20A040, 0xF08020, 0x60B0F0)[k])]))
    put('/digitspal.bin', pal(3, [255, 255, 255, 0xE8, 0xC8, 0x30]))        # /digits.spr, 2 rows
    # player-type sprites: one block per layer, kit-coloured by the code
    for kind, n in (('keeper', 3), ('outfield', 3), ('default', 3), ('menuplayer', 8)):
        w, h = (48, 48) if kind == 'menuplayer' else (34, 40)
        for layer, (index, top, bottom) in LAYERS.items():
            box = (w // 3, int(h * top), w - w // 3, int(h * bottom))
            put('/%s_%s.spr' % (kind, layer), spr(n, w, h, block(w, h, index, box, 31), KIT, 31,
                                                  *((0, 0) if kind == 'menuplayer' else (-w // 2, -h))))
    for name in ('legs_pg00', 'legskin', 'legs_pg01'):
        put('/%s.spr' % name, spr(1, 34, 40, block(34, 40, 10, (12, 34, 22, 40), 31), KIT, 31))
    for name in ('ball_common', 'ball_outfield', 'ball_goalkeeper'):
        put('/%s.spr' % name, spr(3, 6, 6, lambda x, y: 0, [0xFFFFFF], None, -3, -6))
    put('/manager.spr', spr(12, 16, 24, block(16, 24, 1, (2, 0, 14, 24), 9), [0x808080] * 9 + [0], 9))
    put('/referee.spr', spr(1, 34, 40, block(34, 40, 0, (12, 14, 22, 40), 2), [0x202020, 0xF0C0A0, 0], 2, -17, -40))
    put('/ref_card.spr', spr(1, 6, 8, lambda x, y: 0, [0xE8C830]))
    put('/pointers_new.spr', spr(6, 20, 12, block(20, 12, 0, (4, 0, 16, 12), 1), [0xE8C830, 0], 1))
    for name, n, w, h, c in (('shootout_ball', 1, 10, 10, 0xFFFFFF), ('shootout_goal', 1, 160, 60, 0xF0F0F0),
                             ('shootout_lines', 1, 240, 4, 0xFFFFFF), ('shootout_gk_shadow', 1, 30, 8, 0x204020),
                             ('shootout_player_shadow', 1, 20, 6, 0x204020), ('ad_boards', 9, 60, 12, 0x2040C0),
                             ('adboards', 10, 26, 20, 0x802040), ('bot_ads', 3, 40, 12, 0x2040C0),
                             ('net_multibox_new_lowheap', 1, 60, 20, 0xF0F0F0), ('setpiece', 1, 16, 16, 0xFFFFFF),
                             ('corner_flag', 1, 4, 16, 0xE8C830), ('mcards', 7, 12, 16, 0xE8C830),
                             ('penscores', 3, 12, 12, 0xFFFFFF), ('skill_bar', 2, 70, 14, 0x303030),
                             ('shootbar', 2, 70, 22, 0x303030)):
        plain('/%s.spr' % name, w, h, c, n)                              # a 1-frame .spr may be a PNG
    plain('/gloves.png', 8, 8, 0xF0F0F0, 3)                              # 3 frames in the .spr layout
    # menu sprites named by the menu scripts (fonts: the text is drawn with the system font, frames only)
    for k in range(4):
        put('/font%d.spr' % k, spr(10, 4, 4, lambda x, y: 0, [0], 0))
    for name, n, w, h, c in (('bracket', 1, 20, 20, 0x1E6B34), ('frame', 9, 4, 4, 0xFFFFFF), ('squadicons', 10, 12, 12, 0xE8C830),
                             ('changebar', 1, 60, 12, 0x303030), ('gaugebar', 1, 60, 10, 0x303030), ('progress', 2, 24, 10, 0xE8C830),
                             ('arrows', 4, 12, 8, 0xFFFFFF), ('tablerow', 1, 20, 20, 0x14502A), ('hexagon', 8, 60, 60, 0x14502A),
                             ('grades', 2, 20, 20, 0xE8C830), ('pitchmap', 1, 80, 100, 0x2E8B3A), ('diagram', 1, 80, 100, 0x2E8B3A),
                             ('markers', 16, 10, 10, 0xFFFFFF), ('gauge', 4, 183, 14, 0x303030)):
        plain('/%s.spr' % name, w, h, c, n)
    put('/digits.spr', spr(10, 8, 12, lambda x, y: 0, [0xFFFFFF]))        # 2 colour rows from /digitspal.bin
    # flags: one colour per team, 26 frames per file (team % 26)
    for f, teams in ((1, range(26)), (2, range(26, 38))):
        put('/flags0%d.spr' % f, spr(len(teams), 24, 16, lambda x, y: x // 24, [COLOURS[t % 10][0] ^ (t * 0x131313 & 0x7F7F7F) for t in teams]))


# ---- menu scripts /menuNN.bin (read by AppState.setupScreen, enterState and the menu interpreter) ----
# Keys of a key script: bit numbers of the action mask.
LEFT, RIGHT, UP, DOWN, FIRE, BACK, OK = range(7)
# Key-script action kinds
GO_STORE, GO, BACK_STORE, GO_BACK, INC, DEC, APPLY, SET = range(8)


class Menu:
    """One menu file: sprite list, element records (deduplicated), fonts, subroutines and screens."""

    def __init__(self, sprites, fonts, first):
        self.sprites, self.fonts, self.first = sprites, fonts, first
        self.elems, self.subs, self.screens = [], [], {}

    def elem(self, *rec):
        rec = bytes(rec)
        if rec not in self.elems:
            self.elems.append(rec)
        return self.elems.index(rec)

    def sub(self, node, sel=()):
        node = b'\0' + patches(sel) + node                 # ignored byte, patches used while selected
        if node not in self.subs:
            self.subs.append(node)
        return self.subs.index(node)

    def screen(self, n, root, left=7, right=8, items=0, vars=(), font=1, margins=0x35):
        """soft-key text ids left/right, item count, variables (menuVars slot, limit | 0x40 if value is a
        settings index, value); no arrows, no scroll groups"""
        v = b''.join(bytes([slot, kind]) + le32(value) for slot, kind, value in vars)
        self.screens[n] = (bytes([font, 0]) + be16(left, right) + bytes([255, margins, items, len(v)]) + v
                           + b'\0\0\0\0' + root)

    def build(self):
        spr = bytes([len(self.sprites)]) + b''.join(a.encode() + b'\0' + b.encode() + b'\0\0' for a, b in self.sprites)
        sprites_at = 17
        elems_at = sprites_at + len(spr)
        tab, body = b'', b''
        for r in self.elems:
            tab += le16(2 * len(self.elems) + len(body))
            body += r
        fonts_at = elems_at + len(tab) + len(body)
        fonts = b''.join(bytes([f, 0, 0, 0, 0, 0]) for f in self.fonts)
        pos, offs, subs = fonts_at + len(fonts), [], b''
        for s in self.subs:
            offs.append(pos + len(subs))
            subs += s
        subs_at = pos + len(subs)
        pos = subs_at + 2 * len(self.subs)
        n = max(self.screens) + 1
        recs, at = b'', {}
        for k in sorted(self.screens):
            at[k] = pos + len(recs)
            recs += self.screens[k]
        soffs = [at.get(k, at[self.first]) for k in range(n)]          # unused numbers: the first
        screens_at = pos + len(recs)
        head = le16(0, screens_at, subs_at, elems_at, fonts_at, 0, sprites_at, 0) + bytes([self.first])
        assert len(self.elems) < 255 and len(self.subs) < 256 and n < 256
        return head + spr + tab + body + fonts + subs + le16(*offs) + recs + bytes([n]) + le16(*soffs)


def node(op, x, y, w, h): return bytes([op]) + le16(x, y, w, h)


def group(x, y, w, h, kids, elem=None, alt=None):
    """A container: element drawn first (alt instead while inside the selected item), then the children"""
    op = (0x80 if elem is not None else 0) | (0x40 if alt is not None else 0)
    return node(op, x, y, w, h) + bytes([len(kids)]) + bytes(e for e in (elem, alt) if e is not None) + b''.join(kids)


def leaf(x, y, w, h, elem, anchor=0): return node(2, x, y, w, h) + bytes([elem, anchor])


def patches(p):
    out = b''
    for e, skip, ctl, data in p:
        out += bytes([e, skip, ctl]) + bytes(data)
    return bytes([len(p)]) + out


def call(x, y, w, h, sub, p=(), keys=None, event=255):
    """A subroutine call with patches (element, skip, ctl, bytes); with keys (a list of (key, kind | 0x80 if
    conditional, value[, flag, alternative][, settings index])) it is a menu item, event = handleMenuEvent action."""
    out = node(0x83 if keys is not None else 3, x, y, w, h) + bytes([sub]) + patches(p)
    if keys is not None:
        acts = b''
        for k in keys:
            acts += bytes([k[0] << 4 | k[1], k[2]]) + bytes(k[3:])
        out += le32(event << 24) + bytes([len(acts)]) + acts
    return out


class Kit(Menu):
    """A menu file with the plain look every screen shares: boxes, texts, numbers and items."""
    BG, BAR, ITEM, SEL = 0x0B3D1E, 0x1E6B34, 0x14502A, 0x2F6FB0

    def __init__(self, sprites, fonts, first):
        Menu.__init__(self, sprites, fonts, first)
        self.box = {c: self.elem(5, 1, 0, 0, *rgb(c), *rgb(0xFFFFFF if c == self.SEL else 0x3C8C50), 0, 0, 0, 0, 255)
                    for c in (self.BG, self.BAR, self.ITEM, self.SEL)}

    def texte(self, font, frame, kind=7):
        return self.elem(kind, 1, 0, 0, 0, 0, 0, font, frame)

    def text_node(self, x, y, w, h, tid, arg=0, font=1, frame=0, anchor=0, idslot=None, argslot=None, show=None):
        """Text id+arg (id | 0x8000 = labelBuffers[id & 0x7FFF][arg]); id or arg may come from menuVars;
        show: drawn only while menuVars[show] is not 0."""
        e = self.texte(font, frame)
        p = [(e, 3, 3, (tid >> 8, tid & 255, arg))] + shown(show, e)
        if idslot is not None: p.append((e, 3, 0x82, (idslot,)))
        if argslot is not None: p.append((e, 5, 0x81, (argslot,)))
        return call(x, y, w, h, self.sub(leaf(0, 0, w, h, e, anchor)), p)

    def number_node(self, x, y, w, h, slot, font=1, frame=0, anchor=0, digits=5, show=None):
        """The number in menuVars[slot]."""
        e = self.elem(12, 1, digits, 0, font, frame, 0, 0, 0, 0)
        return call(x, y, w, h, self.sub(leaf(0, 0, w, h, e, anchor)), [(e, 5, 0x84, (slot,))] + shown(show, e))

    def sprite_node(self, x, y, sprite, slot=None, anchor=2):
        """Sprite frame 0 (a call that patches the frame from menuVars[slot] when slot is given)"""
        e = self.elem(1, 1, sprite, 0, 0)
        return call(x, y, 48, 48, self.sub(leaf(0, 0, 48, 48, e, anchor)), [(e, 2, 0x81, (slot,))] if slot else [])

    def box_node(self, x, y, w, h, colour):
        return leaf(x, y, w, h, self.box[colour])

    def item_node(self, x, y, w, h, tid, keys, event=255, val=None, font=1, arg=0, show=None, anchor=2):
        """A menu item: a box (highlighted while selected) with its text; val = (id, menuVars slot) shows
        text id + menuVars[slot] on the right (an option value), or text menuVars[slot] when id is 0;
        val = (id, None, arg) shows text id + arg. show: drawn only while menuVars[show] is not 0."""
        e, kids, p = self.texte(font, 0), [], [(self.texte(font, 0), 3, 3, (tid >> 8, tid & 255, arg))]
        sel, ty = [(e, 7, 1, (1,))], (h - 16) // 2
        p += shown(show, e, self.box[self.ITEM], self.box[self.SEL])
        if val is None:
            kids.append(leaf(0, ty, w, 16, e, 2) if anchor == 2 else leaf(6, ty, w - 12, 16, e, anchor))
        else:
            v = self.texte(font, 2)
            kids += [leaf(6, ty, w - 12, 16, e), leaf(6, ty, w - 12, 16, v, 1)]
            p.append((v, 3, 3, (val[0] >> 8, val[0] & 255, val[2] if val[1] is None else 0)))
            if val[1] is not None:
                p.append((v, 3, 0x82, (val[1],)) if val[0] == 0 else (v, 5, 0x81, (val[1],)))
            sel.append((v, 7, 1, (1,)))
        sub = self.sub(group(0, 0, w, h, kids, self.box[self.ITEM], self.box[self.SEL]), sel)
        return call(x, y, w, h, sub, p, keys, event)

    def page(self, title, body, items=(), top=60, gap=6, ih=30, iw=200, panel=None):
        """Background (full screen, or a panel (y, h) over the match), a title bar, the body nodes, then a
        column of items; an item is (text id, keys[, options of I])."""
        y0, h = panel or (0, 400)
        kids = [self.box_node(0, y0, 240, 36, self.BAR), self.text_node(0, y0 + 10, 240, 20, title, anchor=2)] + list(body)
        y = y0 + top
        for it in items:
            kids.append(self.item_node((240 - iw) // 2, y, iw, ih, *it[0:2], **(it[2] if len(it) > 2 else {})))
            y += ih + gap
        if panel:
            return group(0, 0, 240, 400, [self.box_node(0, y0, 240, h, self.BG)] + kids)
        return group(0, 0, 240, 400, kids, self.box[self.BG])


def rgb(c): return (c >> 16, c >> 8 & 255, c & 255)


def shown(slot, *elems):
    """Patches that show the elements only while menuVars[slot] is not 0 (none when slot is None)"""
    return [(e, 0, 0x81, (slot,)) for e in elems if slot is not None]


FONTS = [('/font%d.spr' % k, '') for k in range(4)]


def menu02():
    """Start-up: 0 sound on/off (event 7 starts the logos with settings[0]), 1 language."""
    m = Kit(FONTS, [0, 1, 2, 3], 1)
    m.screen(0, m.page(900, [m.text_node(20, 80, 200, 20, 901, anchor=2)],
                       [(902, [(OK, SET, 0, 0)], {'event': 7}), (903, [(OK, SET, 1, 0)], {'event': 7})],
                       top=140), 7, 0, 2)
    m.screen(1, m.page(904, [], [(905 + k, [(OK, SET, k, 2), (OK, GO, 0)]) for k in range(2)], top=140), 7, 0, 2)
    put('/menu02.bin', m.build())


MENU01_SPRITES = {24: '/mshirt.png', 25: '/mshirt.png', 26: '/flags01.spr', 27: '/flags01.spr', 29: '/bracket.spr',
                  31: '/frame.spr', 32: '/squadicons.spr', 33: '/changebar.spr', 34: '/gaugebar.spr',
                  35: '/teamselshirt.png', 36: '/digits.spr', 37: '/progress.spr', 38: '/arrows.spr',
                  39: '/font0.spr', 40: '/font1.spr', 41: '/font2.spr', 42: '/font3.spr', 48: '/tablerow.spr',
                  51: '/hexagon.spr', 53: '/grades.spr', 54: '/grades.spr', 55: '/grades.spr', 57: '/pitchmap.spr',
                  59: '/diagram.spr', 60: '/markers.spr', 61: '/gauge.spr', 62: '/grades.spr'}


def menu01():
    """Front end: every screen the code enters, items and key scripts for each flow."""
    spr = [(MENU01_SPRITES.get(k, ''), '/digitspal.bin' if k == 36 else '') for k in range(63)]
    m = Kit(spr, [39, 40, 41, 42], 2)
    back = (BACK, GO_BACK, 0)                        # to the screen this one was entered from by a GO
    home, up = (BACK, GO, 2), (BACK, GO, 11)         # screens with children that come back to them: fixed routes
    def scr(n, title, items=(), body=(), left=7, right=8, vars=(), **kw):
        m.screen(n, m.page(title, body, items, **kw), left, right, len(items), vars)
    def info(n, title, text, nxt=None, right=8, event=255, keys=None, vars=()):
        """a text page (kind 8 block, up/down scroll it) and one item"""
        blk = m.elem(8, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0)
        body = [call(20, 50, 200, 270, m.sub(leaf(0, 0, 200, 270, blk)), [(blk, 3, 3, (text >> 8, text & 255, 0))])]
        k = keys if keys is not None else ([(OK, GO, nxt), (BACK, GO, nxt)] if nxt is not None else [(OK, GO_BACK, 0), back])
        scr(n, title, [(1011 if nxt is not None or keys is not None else 1010, k, {'event': event})], body, top=330,
            right=right, vars=vars)
    # main menu: 2 without More games, 3 (and 4) with it (event 138 opens it when settings[208] == 168)
    main = [(1001, [(OK, GO, 11)]), (1003, [(OK, GO, 10)]), (1004, [(OK, GO, 7)]), (1005, [(OK, GO, 6)]),
            (1006, [(OK, GO, 24)])]
    main = [(t, k + [(BACK, GO, 24)]) for t, k in main]
    more = main[:1] + [(1002, [(BACK, GO, 24)], {'event': 138})] + main[1:]
    for n, items in ((2, main), (3, more), (4, more)):
        scr(n, 1000, items)
    info(5, 1007, 1008, keys=[(OK, APPLY, 4), (BACK, APPLY, 4)])
    scr(6, 1005, [(1013, [(OK, GO, 1), home]), (1014, [(OK, GO, 22), home]), (1015, [(OK, GO, 32), home]),
                  (1010, [(OK, GO, 2), home])])
    for n, title, text in ((1, 1013, 183), (22, 1014, 197), (32, 1015, 211)):
        info(n, title, text, keys=[(OK, GO, 6), (BACK, GO, 6)])
    scr(7, 1004, [(1010, [(OK, GO_BACK, 0), back])], [m.text_node(0, 100, 240, 20, 1016, anchor=2),
                                                      m.text_node(0, 124, 240, 20, label_id(0), 0, anchor=2)], top=330)
    for n in (8, 9, 14, 41, 44):
        info(n, 1007, 1008, keys=[(OK, GO, 2), (BACK, GO, 2)])
    # options: sound/vibration 0 = on; language, match length settings[3], difficulty [4], pitch [195], [10]
    opt = lambda tid, slot, val, ev=255: (tid, [(LEFT, DEC, slot), (RIGHT, INC, slot), (OK, INC, slot),
                                                (BACK, BACK_STORE, 0)], {'event': ev, 'val': (val, slot)})
    scr(10, 1003, [opt(914, 0, 980, 33), opt(915, 1, 980, 35), opt(904, 2, 905), opt(1020, 3, 1021),
                   opt(1024, 4, 1025), opt(1028, 5, 1029), opt(1032, 6, 980),
                   (1010, [(OK, BACK_STORE, 0), (BACK, BACK_STORE, 0)])],
        vars=[(0, 0x42, 0), (1, 0x42, 1), (2, 0x42, 2), (3, 0x43, 3), (4, 0x43, 4), (5, 0x43, 195), (6, 0x42, 10)],
        top=50, ih=32, gap=6)
    scr(11, 1001, [(1040, [(OK, GO, 17), home], {'event': 2}), (1041, [(OK, GO, 12), home]),
                   (1042, [(OK, GO, 17), home], {'event': 27}), (1043, [(OK, APPLY, 0), home], {'event': 65}),
                   (1044, [home], {'event': 117}), (1010, [(OK, GO, 2), (BACK, GO, 2)])])
    scr(12, 1041, [(1045, [up], {'event': 61}), (1046, [up], {'event': 71}), (1047, [up], {'event': 63}),
                   (1048, [up], {'event': 62}), (1010, [(OK, GO, 11), (BACK, GO, 11)])])
    scr(13, 1049, [(1050, [], {'event': 64}), (1051, [], {'event': 67}), (1010, [(OK, GO, 12), (BACK, GO, 12)])])
    scr(15, 923, [(1052, [(OK, APPLY, 4), (BACK, APPLY, 4)], {'event': 79}), (1053, [(OK, GO, 0), (BACK, GO, 0)], {'event': 79})])   # 79: the substitution
    # team choice: item 0/2 group menuVars[0]/[2] (labelBuffers[1][group]), 1/3 team (labelBuffers[0][0]/[1])
    def teams(n, sides, event, ok):
        items, body = [], []
        for side in range(sides):
            a = [(LEFT, DEC, 2 * side), (RIGHT, INC, 2 * side)] + ok
            b = [(LEFT, DEC, 2 * side + 1), (RIGHT, INC, 2 * side + 1)] + ok
            items += [(1060 + side, a, {'event': event, 'val': (label_id(1), 2 * side)}),
                      (1062, b, {'event': event, 'val': (label_id(0), None, side)})]
        pics = [m.sprite_node(24 + 96 * side, 240, 26 + side, 5 + side) for side in range(sides)]
        pics += [m.sprite_node(24 + 96 * side, 270, 24 + side) for side in range(sides)]
        scr(n, 1063 if sides == 2 else 1064, items, pics, top=60, ih=30, gap=8)
    teams(16, 1, 28, [])
    teams(17, 2, 29, [(OK, GO, 21), back])
    teams(18, 2, 29, [(OK, GO, 21), back])
    hub = lambda extra: ([(t, k + [home]) for t, k in [(1070, [(OK, GO, 40)]), (1071, [(OK, GO, 0)])] + extra]
                         + [(1074, [(OK, GO, 2), home])])
    scr(19, 1075, hub([(1072, [(OK, GO, 23)]), (1073, [(OK, GO, 20)])]), [m.text_node(0, 44, 240, 20, label_id(0), 5, anchor=2)], top=80)
    scr(34, 1076, hub([(1072, [(OK, GO, 23)])]), top=80)
    scr(35, 1077, hub([(1078, [(OK, GO, 36)])]), top=80)
    scr(21, 1079, [(1070, [(OK, GO, 40), up]), (1071, [(OK, GO, 0), up]), (1010, [(OK, GO, 11), (BACK, GO, 11)])])
    # statistics (enterMenu 20): best attack (goals 0, team 1), most wins (wins 2, team 3), best and worst goal
    # difference (4 and 8, goals for 5 and 9, against 6 and 10, team 7 and 11); block b shows while menuVars[12 + b]
    rows, y = [], 44
    for b, (fig, team, more) in enumerate(((0, 1, ()), (2, 3, ()), (4, 7, (5, 6)), (8, 11, (9, 10)))):
        rows += [m.text_node(20, y, 150, 20, 1088 + b, show=12 + b), m.number_node(170, y, 50, 20, fig, anchor=1, show=12 + b),
                 m.text_node(30, y + 20, 190, 20, 402, argslot=team, show=12 + b)]
        for k, slot in enumerate(more):
            rows += [m.text_node(30, y + 40 + 20 * k, 140, 20, 1084 + k, show=12 + b),
                     m.number_node(170, y + 40 + 20 * k, 50, 20, slot, anchor=1, show=12 + b)]
        y += 48 + 20 * len(more)
    scr(20, 1073, [(1010, [(OK, GO_BACK, 0), back])], rows, top=330)
    # group table: item 0 chooses the group (event 72, its name labelBuffers[0][10]), items 1..6 are its rows
    # (labelBuffers[0][0..5]) with the figures of updateCellStates, columns texts 1033..1038: played (menuVars
    # 9 + 7 * row), won (12), drawn (13), lost (14), goal difference (15), points (11), while menuVars[74 + row]
    kids = [m.item_node(4, 50, 232, 30, label_id(0), [back], event=72, arg=10)]
    kids += [m.text_node(98 + 23 * c, 82, 22, 16, 1033 + c, font=0, anchor=2) for c in range(6)]
    for k in range(6):
        kids += [m.item_node(4, 100 + 34 * k, 232, 30, label_id(0), [back], event=72, arg=k, anchor=0)]
        kids += [m.number_node(98 + 23 * c, 107 + 34 * k, 22, 16, 9 + 7 * k + f, anchor=2, show=74 + k)
                 for c, f in enumerate((0, 3, 4, 5, 6, 2))]
    m.screen(23, m.page(1072, kids), 9, 8, 7)
    scr(24, 1006, [(1093, [(OK, APPLY, 1), home])], left=21, right=22, top=150)
    info(25, 1094, 1095, 39)
    info(26, 1096, 1097, 39)
    info(27, 1098, 1099, event=64, keys=[])
    info(28, 1100, 1101, event=78, keys=[], right=9)
    # results of a round (29: the pairs of labelPairings or labelPendingPairs) and of a knock-out round (30): pair p's
    # two names, its score menuVars[12 + 4p] and [13 + 4p], shown while menuVars[74 + p]
    for n, title, names, item in ((29, 1102, lambda p: (label_id(0), 2 * p, label_id(0), 2 * p + 1), (1011, [], {'event': 0})),
                                  (30, 1104, lambda p: (label_id(0), p, label_id(1), p), (1011, [(OK, GO | 0x80, 25, 0, 35)]))):
        rows = []                                                                  # 30: to 25 if menuVars[0] else 35
        for p in range(5 if n == 29 else 8):
            (h, a, g, b), s, y = names(p), 74 + p, 46 + 34 * p
            rows += [m.text_node(4, y, 92, 16, h, a, font=0, show=s), m.number_node(96, y, 20, 16, 12 + 4 * p, font=0, show=s),
                     m.number_node(124, y, 20, 16, 13 + 4 * p, font=0, show=s), m.text_node(144, y, 92, 16, g, b, font=0, anchor=1, show=s)]
        scr(n, title, [item], rows, top=330, right=9)
    scr(31, 1105, [(1011, [], {'event': 87})], [m.text_node(10, 120, 220, 20, 0, idslot=10, argslot=11, anchor=2)], top=200,
        vars=[(10, 0x40, 206), (11, 0x40, 207)])
    scr(33, 1106, [(label_id(0), [], {'event': 99}),                                    # event 99: edit the name
                   (1107, [(LEFT, DEC, 3), (RIGHT, INC, 3), (BACK, GO, 11)], {'event': 103, 'val': (36, 3)}),
                   (1011, [(OK, GO, 16), (BACK, GO, 11)])], vars=[(3, 6, 0)], left=83, right=8)
    kids = [leaf(0, 40, 240, 300, m.elem(5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 255), 40 << 2)]  # tag 40: bracket
    scr(36, 1078, [(1010, [(OK, GO_BACK, 0), back], {'event': 102})], kids, top=350)
    scr(37, 1108, hub([]), [m.text_node(0, 44, 240, 20, label_id(0), 0, anchor=2), m.text_node(0, 64, 240, 20, label_id(0), 1, anchor=2)], top=100)
    sk = []
    for k in range(6):
        sk += [m.text_node(20, 50 + 26 * k, 140, 20, 1110 + k), m.text_node(160, 50 + 26 * k, 60, 20, label_id(1), k + 6, anchor=1)]
    scr(38, 1109, [(1011, [], {'event': 104})], sk, top=330, right=9)
    info(39, 1116, 1117, 2)
    pre = [m.text_node(0, 44, 240, 20, label_id(0), 16, anchor=2), m.text_node(0, 64, 240, 20, label_id(0), 17, anchor=2),
           m.text_node(10, 100, 100, 20, label_id(1), 14, anchor=2), m.text_node(110, 100, 20, 20, 57, anchor=2),
           m.text_node(130, 100, 100, 20, label_id(0), 15, anchor=2), m.text_node(0, 150, 240, 20, label_id(1), 30, anchor=2),
           m.text_node(0, 170, 240, 20, label_id(1), 31, anchor=2), m.sprite_node(36, 200, 24), m.sprite_node(156, 200, 25)]
    scr(40, 1118, [(1119, [back], {'event': 111})], pre, top=300, left=18,          # left/right: kits
        vars=[(1, 0x40 | 38, 233), (3, 0x40 | 38, 234)])                           # the two teams (menuValues 1, 3)
    # after a run: 46 -> score board 47 -> 43 -> rating board 49 -> 43 -> main menu (settings[240] = 1 between)
    info(43, 1120, 1121, keys=[(OK, GO | 0x80, 49, 0, 2), (OK, SET, 0, 240)], vars=[(0, 0x42, 240)], right=9)
    info(46, 1122, 1123, keys=[(OK, GO, 47), (OK, SET, 1, 240)], right=9)
    for n, title, ev in ((47, 1124, 107), (48, 1124, None), (49, 1125, 120), (50, 1125, None)):
        rows = []
        for k in range(10):
            y = 44 + 26 * k
            rows += [m.text_node(6, y, 120, 20, label_id(0), k, font=0), m.number_node(126, y, 60, 20, k, font=0, anchor=1),
                     m.text_node(190, y, 44, 20, 346, font=0, anchor=1)]
        keys = [(OK, GO, 43), (BACK, GO, 2)] if ev is None else [(BACK, GO, 2)]
        scr(n, title, [(1011 if ev else 1010, keys, {'event': ev if ev else 255})], rows, top=320)
    info(51, 1126, label_id(1), 38)
    scr(52, 1127, [(1011, [(OK, GO, 37)])], [m.text_node(0, 50, 240, 20, label_id(0), 0, anchor=2), m.text_node(0, 74, 240, 20, label_id(0), 1, anchor=2),
                                             m.text_node(0, 98, 240, 20, label_id(1), 1, anchor=2),
                                             m.text_node(10, 130, 220, 20, 0, idslot=0, argslot=1, anchor=2),
                                             m.text_node(10, 154, 220, 20, 0, idslot=2, argslot=3, anchor=2)], top=330, right=9)
    # squad: 0 formation (event 112), 1 tactics (event 113), 2..12 the eleven / the bench page (events 5..15)
    kids = [m.item_node(10, 40, 220, 24, 1130, [(LEFT, DEC, 1), (RIGHT, INC, 1)], 112, (960, 1)),
            m.item_node(10, 66, 220, 24, 1131, [(LEFT, DEC, 2), (RIGHT, INC, 2)], 113, (975, 2))]
    for k in range(11):
        kids.append(m.item_node(10, 94 + 26 * k, 220, 24, label_id(0), [], 5 + k, arg=k, show=145 if k >= 7 else None))  # bench: 7 rows
    m.screen(0, m.page(1132, kids), 7, 8, 13, [(1, 0x4E, 202), (2, 0x43, 203)])
    put('/menu01.bin', m.build())


def label_id(row=0): return 0x8000 | row                  # text id of labelBuffers[row][arg]


def menu03():
    """In-match screens. Pause-type screens 0/1/2/7 (GameCore picks
    one), 8 after a lesson, 3 quit?, 9/14 loading, 16 substitution, 17 man of the match, 18 set piece,
    19 lessons, 20/25 full time, 21 match header, 22 in play, 23 player rating; the rest: continue."""
    m = Kit(FONTS + [('', '')] * 4 + [('/gauge.spr', '')], [0, 1, 2, 3], 22)
    P = (20, 360)
    go_on = (911, [(OK, APPLY, 0), (BACK, APPLY, 0)])
    sound = (914, [(OK, INC, 0), (LEFT, INC, 0), (RIGHT, INC, 0)], {'event': 1, 'val': (912, 0)})
    vib = (915, [(OK, INC, 2), (LEFT, INC, 2), (RIGHT, INC, 2)], {'event': 4, 'val': (912, 2)})
    opts = [(0, 0x42, 0), (2, 0x42, 16)]                               # menuVars 0/2 <- settings 0/16
    quit_ = (917, [(OK, GO, 3), (BACK, APPLY, 0)])
    for n, title, squad in ((0, 910, 1), (1, 910, 1), (2, 910, 0), (7, 919, 1), (4, 910, 1)):
        items = [go_on] + ([(916, [(OK, APPLY, 2), (BACK, APPLY, 0)])] if squad else []) + [sound, vib, quit_]
        m.screen(n, m.page(title, [], items, panel=P), 7, 9, len(items), opts)
    m.screen(3, m.page(917, [], [(918, [(OK, APPLY, 1), (BACK, GO_BACK, 0)])], panel=P), 21, 22, 1)
    items = [go_on, (920, [(OK, GO, 19), (BACK, APPLY, 0)]), (917, [(OK, APPLY, 1)])]
    m.screen(8, m.page(921, [], items, panel=P), 7, 9, 3)
    for n in (9, 14):                          # hint text 561 + menuVars[1]; in play fire (event 38) goes to 22
        m.screen(n, m.page(922, [m.text_node(10, 160, 220, 20, 561, idslot=0, argslot=1, anchor=2)], [(911, [], {'event': 38})],
                           panel=P), 9, 9, 1)
    for n in (5, 6, 10, 11, 12, 13, 15, 24):
        m.screen(n, m.page(937, [], [go_on], panel=P), 19, 9, 1)
    m.screen(16, m.page(923, [m.text_node(10, 60, 220, 20, label_id(0), 0, anchor=2),
                              m.number_node(10, 90, 40, 20, 1), m.text_node(50, 90, 180, 20, label_id(0), 2),
                              m.number_node(10, 120, 40, 20, 3), m.text_node(50, 120, 180, 20, label_id(0), 4)], [go_on], top=160, panel=P), 19, 9, 1)
    m.screen(17, m.page(924, [m.text_node(10, 70, 220, 20, label_id(0), 0, anchor=2)], [(911, [], {'event': 20})], top=120, panel=P), 19, 9, 1)
    setp = [(927, [(LEFT, DEC, 2), (RIGHT, INC, 2)], {'event': 9, 'val': (0x8001, 2)}),
            (925, [], {'event': 8, 'val': (0, 3)}),                      # event 8 flips menuVars[0] itself
            (928, [(LEFT, DEC, 1), (RIGHT, INC, 1)], {'event': 10, 'val': (930, 1)}),
            (934, [(OK, APPLY, 0)])]
    m.screen(18, m.page(925, [], setp, panel=P), 7, 9, 4, [(0, 2, 0), (1, 4, 0), (2, 10, 0)])
    m.screen(19, m.page(921, [], [(945 + k, [], {'event': 11 + k}) for k in range(7)], top=46, ih=28, gap=4,
                        panel=P), 7, 8, 7)
    score = [m.number_node(20, 60, 90, 30, 0, anchor=1), m.number_node(130, 60, 90, 30, 1), m.text_node(10, 100, 105, 20, label_id(0), 10),
             m.text_node(125, 100, 105, 20, label_id(0), 11)]
    for n in (20, 25):
        m.screen(n, m.page(935, score, [(911, [], {'event': 18})], top=160, panel=P), 9, 9, 1)
    m.screen(21, m.page(937, [m.text_node(10, 60, 220, 20, label_id(0), 0, anchor=2), m.text_node(10, 90, 220, 20, label_id(0), 1, anchor=2),
                              m.text_node(10, 120, 220, 20, label_id(0), 2, anchor=2)], [(936, [(OK, APPLY, 0)])], top=160, panel=P), 9, 9, 1)
    m.screen(22, group(0, 0, 240, 400, [m.item_node(60, 4, 120, 24, 952, [(BACK, GO, 0)], event=38)]), 9, 9, 1)
    rows = [m.text_node(10, 60, 220, 20, label_id(0), 0, anchor=2)]
    for k, tid in enumerate((939, 940, 941, 942)):
        rows += [m.text_node(20, 90 + 24 * k, 140, 20, tid), m.number_node(160, 90 + 24 * k, 60, 20, k, anchor=1)]
    rows += [m.text_node(20, 186, 140, 20, 943), m.text_node(160, 186, 60, 20, label_id(1), 0, anchor=1),
             m.text_node(20, 210, 140, 20, 944), m.text_node(160, 210, 60, 20, label_id(1), 1, anchor=1)]
    m.screen(23, m.page(938, rows, [(911, [], {'event': 20})], top=250, panel=P), 19, 9, 1)
    put('/menu03.bin', m.build())


def header():
    """/hdr: language count, default language, the string bank of each"""
    put('/hdr', bytes([2, 0]) + b'/en.txt\0/fr.txt\0')


if __name__ == '__main__':
    os.makedirs(OUT, exist_ok=True)
    header()
    tables()
    tdata()
    anims()
    sounds()
    art()
    menu01()
    menu02()
    menu03()
