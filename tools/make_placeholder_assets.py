#!/usr/bin/env python3
"""Writes the game's placeholder assets into src/main/assets/data (Python 3 standard library only).

Every atlas region the code looks up is one plain shape (rect, rounded rect, ellipse or circle) in a
flat colour, sized as the screens place it; buttons and text regions carry their word in a 5x7 pixel
font. Atlases are libGDX TextureAtlas .pack files (read by libGDX 1.11.0) with palette PNG pages.
Sounds and music are a few silent MPEG-1 Layer III frames. Run: python3 tools/make_placeholder_assets.py
"""
import math, os, struct, sys, zlib

OUT = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets', 'data')

# 5x7 font: a character, then 7 rows as 2 hex digits each (bit 4 = left column)
FONT = {}
for g in ('A0E11111F111111 B1E11111E11111E C0E11101010110E D1E11111111111E E1F10101E10101F F1F10101E101010 '
          'G0E11101711110F H1111111F111111 I0E04040404040E J0702020202120C K11121418141211 L1010101010101F '
          'M111B1515111111 N11111915131111 O0E11111111110E P1E11111E101010 Q0E11111115120D R1E11111E141211 '
          'S0F10100E01011E T1F040404040404 U1111111111110E V11111111110A04 W1111111515150A X11110A040A1111 '
          'Y1111110A040404 Z1F01020408101F 00E11131519110E 1040C040404040E 20E11010204081F 31F02040201110E '
          '402060A121F0202 51F101E0101110E 60608101E11110E 71F010204080808 80E11110E11110E 90E11110F01020C '
          '<02040810080402 >08040201020408 -0000001F000000 !04040404040004').split():
    FONT[g[0]] = [int(g[1 + 2 * i:3 + 2 * i], 16) for i in range(7)]
FONT[' '] = [0] * 7


def rgba(c):
    c = c + 'ff' if len(c) == 6 else c
    return tuple(int(c[i:i + 2], 16) for i in (0, 2, 4, 6))


def spans(shape, w, h):
    """Yields (row, x0, x1) for the filled pixels of a shape on a w x h canvas."""
    kind = shape[0]
    if kind == 't':  # top-anchored stream: a bar a quarter as wide as the canvas, shape[1] of its height
        bw = max(4, w // 4)
        for j in range(max(1, int(h * shape[1]))):
            yield j, (w - bw) // 2, (w + bw) // 2
        return
    if kind == 'r':
        for j in range(h):
            yield j, 0, w
        return
    if kind == 'o':
        r = max(2, min(w, h) // 5)
        for j in range(h):
            d = max(r - j - 0.5, j + 0.5 - (h - r), 0)
            inset = int(round(r - math.sqrt(max(r * r - d * d, 0)))) if d > 0 else 0
            yield j, inset, w - inset
        return
    a, b = (w / 2, h / 2) if kind == 'e' else (min(w, h) / 2,) * 2
    for j in range(h):
        yy = (j + 0.5 - h / 2) / b
        if abs(yy) < 1:
            half = a * math.sqrt(1 - yy * yy)
            yield j, max(0, int(round(w / 2 - half))), min(w, int(round(w / 2 + half)))


def text_layout(text, w, h, shape):
    words = text.split()
    options = [[text]]
    if len(words) > 1:
        best = min(range(1, len(words)), key=lambda i: abs(len(' '.join(words[:i])) - len(' '.join(words[i:]))))
        options.append([' '.join(words[:best]), ' '.join(words[best:])])
    aw, ah = w * (0.7 if shape in ('e', 'c') else 0.88), h * 0.62
    best = None
    for lines in options:
        n = len(lines)
        s = min(aw / (6 * max(map(len, lines)) - 1), ah / (7 * n + 3 * (n - 1)), 9)
        if best is None or s > best[0] * 1.15:
            best = (s, lines)
    return best


class Page:
    def __init__(self, w, h):
        self.w, self.h, self.px, self.pal = w, h, bytearray(w * h), [(0, 0, 0, 0)]

    def idx(self, col):
        if col not in self.pal:
            self.pal.append(col)
            assert len(self.pal) <= 256, 'palette full'
        return self.pal.index(col)

    def fill(self, x, y, x0, x1, ci):
        o = y * self.w
        self.px[o + x0:o + x1] = bytes([ci]) * (x1 - x0)

    def draw(self, x, y, w, h, shape, colour, text=None, top=False):
        col = rgba(colour)
        ci = self.idx(col)
        for j, x0, x1 in spans(shape, w, h):
            if x1 > x0:
                self.fill(x, y + j, x + x0, x + x1, ci)
        if not text:
            return
        lum = 0.3 * col[0] + 0.59 * col[1] + 0.11 * col[2]
        ti = self.idx((34, 30, 40, 255) if lum > 140 or col[3] < 128 else (255, 255, 255, 255))
        if top:  # a background's name: small, in the top band
            s, lines, band = 3.0, [text], 60
        else:
            (s, lines), band = text_layout(text, w, h, shape), h
        lh = 7 * s + 3 * s
        ty = y + (band - (len(lines) * lh - 3 * s)) / 2
        for li, line in enumerate(lines):
            tx = x + (w - (6 * len(line) - 1) * s) / 2
            for k, ch in enumerate(line):
                for r, bits in enumerate(FONT[ch]):
                    for c in range(5):
                        if bits & (16 >> c):
                            gx, gy = tx + (6 * k + c) * s, ty + li * lh + r * s
                            for yy in range(int(gy), int(gy + s)):
                                self.fill(0, yy, int(gx), int(gx + s), ti)

    def png(self, path):
        raw = b''.join(b'\0' + bytes(self.px[r * self.w:(r + 1) * self.w]) for r in range(self.h))
        chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
        with open(path, 'wb') as f:
            f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 3, 0, 0, 0))
                    + chunk(b'PLTE', b''.join(bytes(c[:3]) for c in self.pal))
                    + chunk(b'tRNS', bytes(c[3] for c in self.pal)) + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def pack(regs, width, pad=2):
    """Skyline packing (lowest spot first); returns [(page_height, [(x, y, reg)])], a new page past 2048 rows."""
    pages, cur, sky = [], [], [(0, 0, width)]
    for reg in sorted(regs, key=lambda r: (-r[2], -r[1], r[0])):
        w, h, best = reg[1] + pad, reg[2] + pad, None
        for i, (x, _, _) in enumerate(sky):
            if x + w > width:
                break
            j, top, rem = i, 0, w
            while rem > 0:
                top, rem, j = max(top, sky[j][1]), rem - sky[j][2], j + 1
            if best is None or top < best[1]:
                best = (x, top)
        if best[1] + h > 2048:
            pages.append((max(y for _, y, _ in sky), cur))
            cur, sky, best = [], [(0, 0, width)], (0, 0)
        x, y = best
        cur.append((x + pad, y + pad, reg))
        new = []
        for sx, sy, sw in sky:  # cut [x, x+w) out of the skyline and put the new top there
            if sx < x:
                new.append((sx, sy, min(sw, x - sx)))
            if sx + sw > x + w:
                new.append((max(sx, x + w), sy, sx + sw - max(sx, x + w)))
        sky = sorted(new + [(x, y + h, w)])
    pages.append((max(y for _, y, _ in sky) + pad, cur))
    return pages


def atlas(path, regs):
    """regs: (name, w, h, shape, colour[, text[, top]]). Writes NAME.pack and its PNG page(s)."""
    d, name = os.path.split(path)
    os.makedirs(os.path.join(OUT, d), exist_ok=True)
    names = [r[0] for r in regs]
    assert len(names) == len(set(names)), 'duplicate region in ' + path
    area = sum((r[1] + 2) * (r[2] + 2) for r in regs)
    width = next(wd for wd in (128, 256, 512, 1024) if wd >= max(r[1] for r in regs) + 4 and area * 1.3 < wd * min(2 * wd, 2048)
                 or wd == 1024)
    out = []
    for n, (ph, placed) in enumerate(pack(regs, width)):
        page, file = Page(width, ph), name + ('' if n == 0 else str(n + 1)) + '.png'
        out.append('\n%s\nsize: %d,%d\nformat: RGBA8888\nfilter: Linear,Linear\nrepeat: none\n' % (file, width, ph))
        for x, y, reg in sorted(placed, key=lambda p: names.index(p[2][0])):
            page.draw(x, y, *reg[1:])
            out.append('%s\n  bounds: %d,%d,%d,%d\n' % (reg[0], x, y, reg[1], reg[2]))
        page.png(os.path.join(OUT, d, file))
    with open(os.path.join(OUT, path + '.pack'), 'w', newline='\n') as f:
        f.write(''.join(out))


def texture(path, w, h, colour):
    os.makedirs(os.path.dirname(os.path.join(OUT, path)), exist_ok=True)
    p = Page(w, h)
    p.draw(0, 0, w, h, 'r', colour)
    p.png(os.path.join(OUT, path))


def mp3(path, frames):
    """Silent MPEG-1 Layer III, 32 kbit/s, 48 kHz, mono: 96-byte frames, zero side info (no coded samples)."""
    os.makedirs(os.path.dirname(os.path.join(OUT, path)), exist_ok=True)
    with open(os.path.join(OUT, path), 'wb') as f:
        f.write((b'\xff\xfb\x14\xc4' + bytes(92)) * frames)


def bg(colour, label):
    return ('background', 480, 854, 'r', colour, label.upper(), True)


def frames(name, n, w, h, colour, stream=True):
    return [('%s-f%d' % (name, i), w, h, ('t', i / n) if stream else 'e', colour) for i in range(1, n + 1)]


def mix(c1, c2, t):
    a, b = rgba(c1), rgba(c2)
    return ''.join('%02x' % int(a[i] + (b[i] - a[i]) * t) for i in range(3))


HOME, NEXT, BTN = '3b6fd1', '2f9e44', 'e8590c'
DOUGH, CHOC, BLUE, PINK, ROUND, OVAL = 'e9c891', '7b4a2a', '6a6fd6', 'f48fb1', 'f2dc8c', 'e0a458'
TXT = 'fff4d6'
GLAZES = ['f783ac', 'ffffff', '8b5a2b', 'ffd43b', '74c0fc', 'b197fc', '69db7c', 'ff922b', 'fa5252']
FILL = dict(bavarian='fff3bf', blueberry='4c6ef5', chocolate='6b3e1e', lemon='ffe066', mango='ff9f1c',
            raspberry='c2255c', strawberry='ff6b81', vanilla='f8f0e3')
SPR = dict(blue='4dabf7', chocolate='6b3e1e', pink='f783ac', rainbow='be4bdb', red='e03131', white='f1f3f5')
TOPS = [('blueberry', 'Blueberry', '364fc7'), ('strawberry', 'Strawberry', 'e03131'), ('chocolate', 'Chocolate', '5c3317'),
        ('captainCrunch', 'CaptainCrunch', 'fcc419'), ('coloredMarshmellow', 'ColoredMarshmellows', 'faa2c1'),
        ('fruityLoops', 'FruityLoops', 'ff8787'), ('gummyBear', 'GummyBears', '51cf66'), ('sugarTopping', 'Sugar', 'e9ecef'),
        ('luckyCharms', 'LuckyCharms', '94d82d'), ('marshmellows', 'Marshmellows', 'fff0f6'), ('MM', 'MMs', '1c7ed6'),
        ('peanutBits', 'PeanutBits', 'c9a26b')]
ING = [('milk', 100, 150, 'f8f9fa', 4), ('sugar', 100, 120, 'dee2e6', 5), ('water', 100, 110, '74c0fc', 5),
       ('butter', 110, 80, 'ffe066', 3), ('flour', 110, 120, 'f1e6d2', 8), ('egg', 100, 90, 'ffd8a8', 3)]


def main():
    atlas('atlas/loading/loading', [('loading', 200, 40, 'o', '343a40', 'LOADING')])
    texture('atlas/splash/splash.png', 480, 854, 'f7c6d9')
    texture('atlas/main/left-wall.png', 112, 854, '8d5b3c')
    atlas('atlas/main/main', [('lock', 48, 48, 'o', '495057', 'LOCK'), ('button-arrow-l', 40, 64, 'o', '5c7cfa', '<'),
                              ('button-arrow-r', 40, 64, 'o', '5c7cfa', '>'), ('donut', 120, 125, 'c', DOUGH),
                              ('cut', 140, 140, 'c', 'c8a06a')])
    atlas('atlas/buttons/buttons', [('homeButton', 72, 72, 'c', HOME, 'HOME'), ('nextButton', 72, 72, 'c', NEXT, 'NEXT'),
                                    ('doneButton', 72, 72, 'c', '2b8a3e', 'DONE')])
    atlas('atlas/particles/particles', [('bubble', 16, 16, 'c', 'ffffffc8')])
    atlas('atlas/mainMenu/mainMenu', [
        bg('ffe3ec', 'main menu'), ('donutMaker', 480, 274, 'o', 'f06595', 'DONUT MAKER'), ('donut', 328, 260, 'e', DOUGH),
        ('play', 244, 116, 'o', NEXT, 'PLAY'), ('moreButton', 150, 90, 'o', '7048e8', 'MORE GAMES'),
        ('shop', 160, 98, 'o', BTN, 'SHOP'), ('myDonuts', 150, 90, 'o', '1098ad', 'MY DONUTS'),
        ('trophies', 150, 90, 'o', 'f59f00', 'TROPHIES'), ('storeBackground', 466, 624, 'o', 'ffe8a3'),
        ('unlockAll', 300, 110, 'o', 'f08c00', 'UNLOCK ALL'), ('unlockFillings', 300, 110, 'o', 'd6336c', 'UNLOCK FILLINGS'),
        ('unlockGlazes', 300, 110, 'o', '7950f2', 'UNLOCK GLAZES'), ('closeShop', 60, 60, 'o', 'c92a2a', 'CLOSE')])
    atlas('atlas/selectDonut/selectDonut', [
        bg('e7f5ff', 'select donut'), ('txtPickDonut', 400, 70, 'o', TXT, 'PICK A DONUT'),
        ('txtChooseFlavor', 400, 70, 'o', TXT, 'CHOOSE A FLAVOR'), ('original', 176, 150, 'e', DOUGH),
        ('round', 176, 150, 'c', ROUND), ('oval', 232, 150, 'e', OVAL), ('chocolate', 176, 150, 'e', CHOC),
        ('blueberry', 176, 150, 'e', BLUE), ('strawberry', 176, 150, 'e', PINK), ('check', 40, 36, 'c', '2b8a3e'),
        ('txtOriginal', 150, 40, 'o', TXT, 'ORIGINAL'), ('txtChocolate', 150, 40, 'o', TXT, 'CHOCOLATE'),
        ('txtBlueberry', 150, 40, 'o', TXT, 'BLUEBERRY'), ('txtStrawberry', 150, 40, 'o', TXT, 'STRAWBERRY')])
    mixing = [bg('fff4e6', 'mixing'), ('bowl', 432, 300, 'e', 'adb5bd'), ('spoon', 102, 200, 'o', 'a9713f'),
              ('txtAddIngredients', 448, 70, 'o', TXT, 'ADD INGREDIENTS'), ('txtMixIngredients', 448, 70, 'o', TXT, 'MIX INGREDIENTS')]
    for name, w, h, c, n in ING:
        mixing += [(name, w, h, 'o', c, name.upper()), (name + 'InBowl', 240, 90, 'e', c)] + frames(name + 'Anim', n, 200, 230, c)
    for name, c in (('strawberry', 'ff6b81'), ('chocolate', '6b3e1e'), ('blueberry', '4c6ef5')):
        mixing += [(name, 90, 80, 'o', c, name.upper()), (name + 'InBowl', 240, 90, 'e', c)]
    for k, c in (('O', DOUGH), ('S', PINK), ('B', BLUE), ('C', CHOC)):
        mixing += [('stirring%s-f%d' % (k, i), 294, 130, 'e', mix('f8f0e3', c, i / 7)) for i in range(1, 8)]
    atlas('atlas/mixing/mixing', mixing)
    atlas('atlas/rollDough/rollDough', [bg('f3f0ff', 'roll dough'), ('txtRoll', 432, 70, 'o', TXT, 'ROLL THE DOUGH'),
                                        ('rollingPin', 422, 70, 'o', 'a9713f')])
    for sub, c in (('doughOriginal', DOUGH), ('doughBlue', BLUE), ('doughChocolate', CHOC), ('doughStrawberry', PINK)):
        atlas('atlas/rollDough/%s/%s' % (sub, sub), [('dough-f0%d' % i, 200 + 26 * (i - 1), 180 + 36 * (i - 1), 'o', c) for i in range(1, 9)])
    atlas('atlas/cutting/cutting', [
        ('txtPickUpCutter', 430, 70, 'o', TXT, 'PICK UP THE CUTTER'), ('txtMakeCuts', 440, 70, 'o', TXT, 'MAKE CUTS'),
        ('txtNiceJob', 200, 70, 'o', TXT, 'NICE JOB'), ('cutterOval', 150, 110, 'e', '868e96'), ('cutter', 130, 130, 'c', '868e96'),
        ('cutsDonut', 140, 140, 'c', 'c8a06a'), ('cutsOval', 170, 120, 'e', 'c8a06a'), ('cutsRound', 140, 140, 'c', 'b08850'),
        ('cutterOvalTop', 170, 120, 'e', '495057'), ('cutterTop', 148, 148, 'c', '495057')])
    atlas('atlas/putting/putting', [bg('e6fcf5', 'putting'), ('oval', 100, 145, 'e', OVAL), ('round', 105, 105, 'c', ROUND),
                                    ('original', 118, 118, 'c', DOUGH), ('blueberry', 118, 118, 'c', BLUE),
                                    ('chocolate', 118, 118, 'c', CHOC), ('strawberry', 118, 118, 'c', PINK)])
    fry = [bg('fff0f6', 'frying'), ('red', 50, 34, 'r', 'e03131'), ('thermTop', 64, 64, 'c', 'c92a2a'),
           ('fryOil', 414, 280, 'o', 'd9a441'), ('thermSwitch', 60, 56, 'c', '343a40', 'ON'),
           ('txtTurnFryer', 390, 60, 'o', TXT, 'TURN ON THE FRYER'), ('txtDragDough', 430, 60, 'o', TXT, 'DRAG THE DOUGH')]
    for k, w, h, shape, c in (('O', 98, 98, 'c', DOUGH), ('B', 124, 124, 'c', BLUE), ('S', 124, 124, 'c', PINK),
                              ('C', 124, 124, 'c', CHOC), ('Jelly', 101, 101, 'c', ROUND), ('Bar', 98, 95, 'e', OVAL)):
        fry += [('raw' + k, w, h, shape, mix(c, 'ffffff', 0.45)), ('perfect' + k, w, h, shape, mix(c, 'c77d1a', 0.5)),
                ('burnt' + k, w, h, shape, mix(c, '2b1a0e', 0.8))]
    atlas('atlas/frying/frying', fry)
    jelly = [bg('fff9db', 'jelly filling'), ('txtChooseFilling', 376, 60, 'o', TXT, 'CHOOSE A FILLING'),
             ('txtInject', 380, 60, 'o', TXT, 'HOLD TO INJECT'), ('round', 276, 228, 'c', ROUND), ('oval', 276, 228, 'e', OVAL),
             ('injector-base', 300, 180, 'o', 'ced4da'), ('injector-glass', 210, 150, 'o', 'a5d8ff60')]
    for f, c in FILL.items():
        jelly += [('jelly-%s1' % f, 450, 362, 'e', c), ('injector-' + f, 192, 58, 'r', c), ('jelly-' + f, 80, 80, 'c', c)]
    atlas('atlas/jellyFilling/jellyFilling', jelly)
    deco = [bg('f8f0fc', 'decorating'), ('trashCan', 70, 80, 'o', '495057', 'TRASH'),
            ('txtDecorating', 420, 70, 'o', TXT, 'DECORATING'), ('done', 80, 70, 'o', NEXT, 'DONE')]
    for name, label, c in (('glaze', 'GLAZE', 'f06595'), ('fun', 'FUN', 'fab005'), ('sprinkles', 'SPRINKLES', '4c6ef5'),
                           ('topping', 'TOPPINGS', '40c057')):
        deco += [(name + 'ButtonNormal', 150, 80, 'o', c, label), (name + 'ButtonPressed', 150, 80, 'o', mix(c, '000000', 0.45), label)]
    deco += [('color%d' % i, 80, 80, 'c', GLAZES[i - 1]) for i in range(1, 10)]
    for kind, n, c, w, h, shape in (('catFace', 4, 'ff922b', 130, 120, 'e'), ('dogFace', 4, 'a0522d', 130, 120, 'e'),
                                    ('eyes', 8, '1c7ed6', 110, 45, 'e'), ('mouth', 7, 'e03131', 90, 45, 'o')):
        for i in range(1, n + 1):
            ci = mix(c, 'ffffff', (i - 1) * 0.08)
            item = 'item' + kind[0].upper() + kind[1:].replace('Face', 'face') + str(i)
            deco += [(kind + str(i), 80, 80 if h > 60 else 40, shape, ci), (item, w, h, shape, ci)]
    for col, c in SPR.items():
        names = ['Dots', 'Hearts', 'Sprinkle', 'Star']
        names = {'chocolate': ['Dots', 'Heart', 'Sprinkle', 'Star'], 'pink': ['Dots', 'Hearts', 'Sprinkles', 'Star'],
                 'red': ['Dots', 'Hearts', 'Sprinkles', 'Stars'], 'white': ['Dots', 'Hearts', 'Sprinkles', 'Stars']}.get(col, names)
        for n, item, shape in zip(names, ('Dots', 'Hearts', 'Sprinkles', 'Stars'), ('c', 'o', 'r', 'e')):
            deco += [(col + n, 80, 80, shape, c), ('item' + col[0].upper() + col[1:] + item, 150, 150, shape, c)]
    for name, item, c in TOPS:
        deco += [(name, 80, 80, 'o', c), ('item' + item, 60, 60, 'c', c)]
    atlas('atlas/decorating/decorating', deco)
    for sub, doughs, gname, gw, gh in (('donut', (('doughOriginal', DOUGH), ('doughBlueberry', BLUE), ('doughChocolate', CHOC),
                                                  ('doughStrawberry', PINK)), 'originalGlaze', 324, 268),
                                       ('bar', (('doughOval', OVAL),), 'barGlaze', 414, 282),
                                       ('jelly', (('doughRound', ROUND),), 'jellyGlaze', 330, 264)):
        dw, dh = {'donut': (346, 360), 'bar': (434, 380), 'jelly': (364, 400)}[sub]
        atlas('atlas/decorating/%s/%s' % (sub, sub), [(n, dw, dh, 'e', c) for n, c in doughs]
              + [('%s%d' % (gname, i), gw, gh, 'e', GLAZES[i - 1]) for i in range(1, 10)])
    atlas('atlas/makingCoffee/makingCoffee', [
        bg('e3fafc', 'making coffee'), ('coffeestick', 24, 200, 'o', 'a9713f'), ('coffeecup', 220, 220, 'o', 'd0bfa8'),
        ('coffeeLid', 208, 60, 'o', '5c3317'), ('iconCreamer', 80, 90, 'o', 'fff3bf', 'CREAM'),
        ('iconSugar', 90, 90, 'o', 'dee2e6', 'SUGAR'), ('iconCoffeepot', 120, 70, 'o', '343a40', 'COFFEE'),
        ('txtAddIngredients', 390, 60, 'o', TXT, 'ADD INGREDIENTS'), ('txtMixCoffee', 390, 60, 'o', TXT, 'MIX THE COFFEE'),
        ('txtNiceJob', 172, 60, 'o', TXT, 'NICE JOB')] + frames('coffeepour', 5, 120, 170, '6b3e1e')
        + frames('sugarpour', 3, 120, 170, 'f1f3f5') + frames('creampour', 3, 120, 170, 'fff3bf'))
    fin = [bg('ebfbee', 'final'), ('bgBottom', 480, 200, 'r', 'b08968'), ('txtTime', 100, 40, 'o', TXT, 'TIME'),
           ('smallDonut', 60, 50, 'c', DOUGH), ('completeCoffee', 120, 170, 'o', 'd0bfa8'), ('txtFeed', 380, 60, 'o', TXT, 'FEED'),
           ('btnMainMenu', 326, 100, 'o', HOME, 'MAIN MENU'), ('btnPlayAgain', 326, 100, 'o', NEXT, 'PLAY AGAIN')]
    fin += [(n, 160, 85, 'o', c, n[3:].upper()) for n, c in (('btnSave', '1098ad'), ('btnShare', '7048e8'),
                                                              ('btnServe', NEXT), ('btnRestart', BTN))]
    for who, c in (('girl', 'f783ac'), ('boy', '4dabf7')):
        fin += [(who + s, 360, 440, 'e', mix(c, '000000', t)) for s, t in (('Default', 0), ('Mouthopen', 0.25), ('Eating', 0.45))]
    fin += [(d, 32, 40, 'o', TXT, d) for d in '0123456789-']
    atlas('atlas/final/final', fin)
    for s in ('buttonSound01', 'buttonSound02', 'fillingUpJelly', 'jellyExplode', 'rollingPin', 'camera', 'final'):
        mp3('sounds/%s.mp3' % s, 10)
    for m in ('bgMusic', 'frying'):
        mp3('music/%s.mp3' % m, 42)
    particles()


def particles():
    """Bubbles rising from a frying donut: one continuous emitter using the 'bubble' region of particles.pack."""
    off = lambda: ['active: false']
    rng = lambda a, b: ['active: true', 'lowMin: %s' % a, 'lowMax: %s' % b]
    sc = lambda lo, hi, always=False, scaling=(1,), rel=False: (
        ([] if always else ['active: true']) + ['lowMin: %s' % lo[0], 'lowMax: %s' % lo[1], 'highMin: %s' % hi[0],
        'highMax: %s' % hi[1], 'relative: %s' % str(rel).lower(), 'scalingCount: %d' % len(scaling)]
        + ['scaling%d: %s' % i for i in enumerate(scaling)] + ['timelineCount: %d' % len(scaling)]
        + ['timeline%d: %s' % (i, i / max(1, len(scaling) - 1)) for i in range(len(scaling))])
    ind = lambda *a, **k: sc(*a, **k) + ['independent: false']
    lines = (['bubbles', '- Delay -'] + off() + ['- Duration -', 'lowMin: 1000.0', 'lowMax: 1000.0', '- Count -', 'min: 0', 'max: 20',
             '- Emission -'] + sc((0, 0), (8, 8), True) + ['- Life -'] + ind((0, 0), (900, 1200), True) + ['- Life Offset -'] + off()
             + ['- X Offset -'] + off() + ['- Y Offset -'] + off() + ['- Spawn Shape -', 'shape: square', '- Spawn Width -']
             + sc((0, 0), (60, 60), True) + ['- Spawn Height -'] + sc((0, 0), (30, 30), True) + ['- X Scale -']
             + sc((0, 0), (10, 16), True) + ['- Y Scale -'] + off() + ['- Velocity -'] + sc((0, 0), (20, 40)) + ['- Angle -']
             + sc((90, 90), (80, 100)) + ['- Rotation -'] + off() + ['- Wind -'] + off() + ['- Gravity -'] + off()
             + ['- Tint -', 'colorsCount: 3', 'colors0: 1.0', 'colors1: 1.0', 'colors2: 1.0', 'timelineCount: 1', 'timeline0: 0.0',
                '- Transparency -'] + sc((0, 0), (1, 1), True, (0, 1, 0)) + ['- Options -', 'attached: false', 'continuous: true',
             'aligned: false', 'additive: false', 'behind: false', 'premultipliedAlpha: false', 'spriteMode: single',
             '- Image Paths -', 'bubble.png', ''])
    os.makedirs(os.path.join(OUT, 'particles'), exist_ok=True)
    with open(os.path.join(OUT, 'particles', 'bubbles.txt'), 'w', newline='\n') as f:
        f.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    main()
