#!/usr/bin/env python3
"""Writes the scene bundle in its plainest working form into src/main/resources:
/a (the 65-entry sheet bundle, sheets 0-7 filled), /b (maps 0 and 1), /s0 and /s1 (scenes),
and the blank one-colour PNGs those name (n_*.png sheets, m_tiles.png tileset).
Formats: ../shared/notes/resources.md, checked against Scene.readScene/executeOpcode,
Sprite.load, SpriteSheet.loadAll/read, TileMap.loadMap and MapLayer.read.
Run: python3 tools/make_scenes.py   (stdlib only; PNGs through tools/pngs.py)

Layout of /s0 (map 0: 40 x 20 tiles of 16 px, blocked border ring, open inside).
Positions are pixels (actor anchor = feet); tile (col,row) centre = (16*col+8, 16*row+8).
The hero (speed 8 px a frame, hit box x-8..x+7, y-12..y+2) starts at (40,168) = tile (2,10),
on the path row 10. Walls: the border ring (col 0/39, row 0/19); hold Left from the start and the
hero stops at x = 24 (the wall), not at the map edge (x = 8). Trigger actors have hit box -8..8.
Up row: y = 120 (row 7): reached from the path by Up until y <= 140 (4 steps of 8 px).
Down row: y = 216 (row 13): reached from the path by Down until y >= 206 (5 steps of 8 px).
Right from the start: x = 40 + 8 * steps (x = 72 is 4 steps, x = 120 is 10 steps, ...).

  actor  x,y        what                               reach from the start
  0      40,168     hero (0x2C, args {0})              -
  1      0,0        marker (0x4000), inactive          (woken by chest / save point)
  2      72,120     NPC: dialog (opcode 26)            Right 4 steps (x=72), Up 4
  3      72,216     sign (0x2000), text string 2       Right 4 steps (x=72), Down 5
  4      120,120    chest (0x1000), gives ArmData 0    Right 10 (x=120), Up 4, then fire
  5      120,216    locked chest, ArmData 6            Right 10 (x=120), Down 5, then fire
  6      168,120    save point (0x8000)                Right 16 (x=168), Up 4, then fire
  7      168,216    exit to /s1 (opcode 25)            Right 16 (x=168), Down 5
  8      216,120    battle, team 1 (opcode 63), then   Right 22 (x=216), Up 4
                    event 12 says "战斗结束"
  9      216,216    shop 2 (opcode 65)                 Right 22 (x=216), Down 5
  10     264,120    message (opcode 27)                Right 28 (x=264), Up 4
  11     264,216    story text (opcode 28), two pages  Right 28 (x=264), Down 5
  12     312,120    choice (37) -> global slot 5       Right 34 (x=312), Up 4
  13     312,216    yes/no (38) -> slot 6, then if/else (4) shows "你选择了是"/"你选择了否"
                                                       Right 34 (x=312), Down 5
  14     360,120    CG picture (41, id -1: u_cg1.png)  Right 40 (x=360), Up 4
  15     360,216    gambling (72, index 1); gives 4 chips (item 42) first (opcode 60)
                                                       Right 40 (x=360), Down 5
  16     408,120    official-site artifact (43, "1")   Right 46 (x=408), Up 4
  17     408,216    credits (76)                       Right 46 (x=408), Down 5
  18     456,120    game over (50)                     Right 52 (x=456), Up 4
  19     456,216    quit (48)                          Right 52 (x=456), Down 5
  20     584,168    roaming monster (0x800), team 0    Right along the path until it meets
                                                       the hero (it chases within 32 px)
  21     504,216    shop 7 (opcode 65): ItemData 0-6,14-16, showcase, appraisal
                                                       Right 58 (x=504), Down 5
  22     600,280    roaming monster, team 2 (妖王, a   Down from the start until y = 280,
                    battle to lose)                    then Right until it meets the hero
  23     504,120    mates 1 (小菊) and 2 (毕方) join     Right 58 (x=504), Up 4
                    (opcode 68)
Every trigger runs on event 4 (touch) for its own actor index (scene variable 2); the ones that
stay in the scene then put the hero back on the path below/above it (opcode 10), so a touch runs
once. Event 0 sets the hint shown by key 7 (opcode 67).
/s1 (map 1: 15 x 20 tiles, border ring): hero arrives at (56,168); actor 1 at (136,120) is the
exit back (Right 10 steps to x=136, Up 4), which puts the hero at (168,168) in /s0.
"""
import os
import struct
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from pngs import write_png

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def s8(v): return struct.pack('>b', v)
def u8(v): return struct.pack('>B', v)
def s16(v): return struct.pack('>h', v)
def u16(v): return struct.pack('>H', v)
def s32(v): return struct.pack('>i', v)
def s64(v): return struct.pack('>q', v)
def utf(s):
    b = s.encode('utf-8')  # modified UTF-8 equals UTF-8 for these strings (no NUL, BMP only)
    return u16(len(b)) + b


# ---- sheets (/a): index, PNG, width, height, piece offset, animation count ----
SHEETS = [
    (0, '/n_hero.png', 16, 24, (-8, -22), 1, (40, 80, 200)),
    (1, '/n_npc.png', 16, 24, (-8, -22), 1, (40, 160, 60)),
    (2, '/n_chest.png', 16, 16, (-8, -8), 2, (150, 90, 30)),   # anim 0 closed, 1 opened
    (3, '/n_sign.png', 16, 16, (-8, -8), 1, (220, 200, 60)),
    (4, '/n_save.png', 16, 16, (-8, -8), 1, (60, 200, 220)),
    (5, '/n_mark.png', 8, 8, (-4, -4), 1, (255, 255, 255)),
    (6, '/n_monster.png', 16, 16, (-8, -8), 1, (200, 40, 40)),
    (7, '/n_exit.png', 16, 16, (-8, -8), 1, (200, 60, 200)),
]
HERO, NPC, CHEST, SIGN, SAVE, MARK, MONSTER, EXIT = range(8)


def sheet_body(png, w, h, off, anims):
    b = utf(png) + s8(0)                              # image path, usesPalette false
    b += s32(1) + s32(0) + s32(0) + s32(w) + s32(h)   # 1 region: the whole image
    b += u8(1) + b'\0\0' + u8(1) + u16(0) + u16(0) + u16(off[0] & 0xffff) + u16(off[1] & 0xffff)
    entry = 0 | (8 << 10)                             # frame 0 for 8 ticks, little-endian
    b += u8(anims)
    for _ in range(anims):
        b += b'\0' + u8(1) + struct.pack('<H', entry) + s16(0) + s16(0)
    return b


def make_a():
    bodies = {i: sheet_body(p, w, h, off, n) for (i, p, w, h, off, n, _) in SHEETS}
    out = b'\0\0'
    for i in range(65):
        body = bodies.get(i, b'')
        out += s16(len(body)) + body
    return out


# ---- maps (/b) ----
TILESET = '/m_tiles.png'


def make_map(w, h):
    wall = lambda c, r: c == 0 or r == 0 or c == w - 1 or r == h - 1
    b = s8(0) + s32(0) + u8(16) + u8(16) + u8(w) + u8(h) + s16(2)
    b += s8(2) + utf(TILESET) + s8(0) + b''.join(s16(0) for _ in range(w * h))      # tile grid
    b += s8(3) + utf(TILESET) + s8(0) + b''.join(s8(0 if wall(i % w, i // w) else -1)
                                                 for i in range(w * h))            # collision
    return b


def make_b(maps):
    out = u16(len(maps))
    end = 0
    for m in maps:
        end += len(m)
        out += s32(end)          # offset[k-1] = start of map k after this table
    return out + b''.join(maps)


# ---- scripts ----
def lit(v): return [0, v]                       # literal operand (kind 0)
def op(code, *words): return [2 * (1 + len(words)), code] + list(words)   # byte length, opcode, operands
TRUE = [1, 0]                                   # AND of no subconditions
def touched(idx): return [0, 1, 2, 0, 0, idx]   # scene variable 2 (actor index) == idx


def body(cond, ops):
    words = list(cond) + [len(ops)]
    for o in ops:
        words += o
    return words


def step_back(x, y): return op(10, *lit(0), *lit(x), *lit(y))  # hero (actor 0) back on the path


def actor(kind, x, y, flags, args=(), box=(-8, -8, 16, 16), anim=0, pose=1):
    b = u8(kind) + u8(anim) + s8(pose) + s32(flags) + b'\0' + s16(x) + s16(y)
    b += b''.join(s16(v) for v in box) + b''.join(s16(v) for v in (0, 0, 0, 0))
    b += b''.join(s16(v) for v in args)
    return s16(28 + 2 * len(args)) + b


def scene(map_name, map_id, masks, strings, actors, triggers):
    b = utf(map_name) + s16(map_id)
    b += s8(len(masks)) + b''.join(s64(m) for m in masks)
    b += s8(3) + s8(0) + s8(0) + s8(0)                  # layerOrder {0,0,0}
    b += s16(len(strings)) + b''.join(utf(s) for s in strings)
    b += s16(len(actors)) + b''.join(actors)
    b += s16(0)                                        # no cut-scene track sets / entry scripts
    b += s16(len(triggers))
    for events, words in triggers:
        b += s8(len(events)) + b''.join(s8(e) for e in events)
        b += s16(2 * len(words)) + b''.join(s16(w) for w in words)
    return b


VISIBLE = 0x4 | 0x8
PATH_Y, UP_Y, DOWN_Y = 168, 120, 216


def make_s0():
    S = ['村民', '你好，少侠！欢迎来到测试村。', '告示：前方有怪物出没', '这是一条消息',
         '很久很久以前，这里有一个小村庄。村里的人们日出而作，日落而息，过着平静的生活。直到有一天，山中的妖怪闯进了村子，打破了这份宁静。', '请选择', '甲|乙|丙', '你要继续吗？', '你选择了是',
         '你选择了否', '一段回忆|往事如烟。', '1', '游戏结束', '战斗', '', '战斗结束',
         '先去和村民说说话']
    A = [actor(HERO, 40, PATH_Y, 0x2C, (0,)),
         actor(MARK, 0, 0, 0x4000, box=(0, 0, 0, 0)),
         actor(NPC, 72, UP_Y, VISIBLE),
         actor(SIGN, 72, DOWN_Y, VISIBLE | 0x2000, (2,)),
         actor(CHEST, 120, UP_Y, VISIBLE | 0x1000, (0, 0, 0)),
         actor(CHEST, 120, DOWN_Y, VISIBLE | 0x1000, (0, 6, 1)),
         actor(SAVE, 168, UP_Y, VISIBLE | 0x8000),
         actor(EXIT, 168, DOWN_Y, VISIBLE),
         actor(NPC, 216, UP_Y, VISIBLE),
         actor(NPC, 216, DOWN_Y, VISIBLE),
         actor(NPC, 264, UP_Y, VISIBLE),
         actor(NPC, 264, DOWN_Y, VISIBLE),
         actor(NPC, 312, UP_Y, VISIBLE),
         actor(NPC, 312, DOWN_Y, VISIBLE),
         actor(NPC, 360, UP_Y, VISIBLE),
         actor(NPC, 360, DOWN_Y, VISIBLE),
         actor(NPC, 408, UP_Y, VISIBLE),
         actor(NPC, 408, DOWN_Y, VISIBLE),
         actor(NPC, 456, UP_Y, VISIBLE),
         actor(NPC, 456, DOWN_Y, VISIBLE),
         actor(MONSTER, 584, PATH_Y, VISIBLE | 0x800, (0, 0)),
         actor(NPC, 504, DOWN_Y, VISIBLE),
         actor(MONSTER, 600, 280, VISIBLE | 0x800, (0, 2)),
         actor(NPC, 504, UP_Y, VISIBLE)]
    back = lambda x: step_back(x, PATH_Y)
    T = [
        ([0], body(TRUE, [op(67, *lit(16), *lit(0))])),                                   # hint for key 7
        ([4], body(touched(2), [op(26, *lit(0), *lit(2), *lit(0), *lit(1)), back(72)])),  # NPC dialog
        ([4], body(touched(7), [op(25, *lit(1), *lit(56), *lit(PATH_Y), *lit(0))])),       # exit to /s1
        ([4], body(touched(8), [op(63, 2, 7, *lit(1), *lit(13), *lit(14), *lit(3), *lit(0), *lit(0),
                                   *([0, 0] * 10)), back(216)])),                         # battle team 1
        ([12], body(TRUE, [op(27, *lit(-1), *lit(15))])),                                 # after a battle
        ([4], body(touched(9), [op(65, *lit(2)), back(216)])),                            # shop 2
        ([4], body(touched(10), [op(27, *lit(-1), *lit(3)), back(264)])),                 # message
        ([4], body(touched(11), [op(28, *lit(0), *lit(4)), back(264)])),                  # story text
        ([4], body(touched(12), [op(37, 2, 5, 0, 0, *lit(3), *lit(5), *lit(6)), back(312)])),  # choice
        ([4], body(touched(13), [op(38, 2, 6, *lit(7)),
                                 op(4, 0, *[0, 2, 6, 0, 0, 1],
                                    0, 1, *op(27, *lit(-1), *lit(8)),
                                    0, 1, *op(27, *lit(-1), *lit(9))),
                                 back(312)])),                                            # yes/no + if/else
        ([4], body(touched(14), [op(41, *lit(-1), *lit(10)), back(360)])),                # CG u_cg1.png
        ([4], body(touched(15), [op(60, *lit(0), *lit(42), *lit(4)), op(72, *lit(1)), back(360)])),  # gambling
        ([4], body(touched(16), [op(43, *lit(11)), back(408)])),                          # official site
        ([4], body(touched(17), [op(76, *lit(0)), back(408)])),                           # credits
        ([4], body(touched(18), [op(50, *lit(12))])),                                     # game over
        ([4], body(touched(19), [op(48)])),                                               # quit
        ([4], body(touched(21), [op(65, *lit(7)), back(504)])),                           # shop 7
        ([4], body(touched(23), [op(68, *lit(1)), op(68, *lit(2)), back(504)])),          # mates 1, 2 join
    ]
    return scene('测试村', 0, [0xff, 0], S, A, T)


def make_s1():
    S = []
    A = [actor(HERO, 56, PATH_Y, 0x2C, (0,)),
         actor(EXIT, 136, UP_Y, VISIBLE)]
    T = [([4], body(touched(1), [op(25, *lit(0), *lit(168), *lit(PATH_Y), *lit(0))]))]
    return scene('村外', 1, [1 << HERO | 1 << EXIT, 0], S, A, T)


def main():
    os.makedirs(ROOT, exist_ok=True)
    files = {'a': make_a(), 'b': make_b([make_map(40, 20), make_map(15, 20)]),
             's0': make_s0(), 's1': make_s1()}
    for name, data in files.items():
        with open(os.path.join(ROOT, name), 'wb') as f:
            f.write(data)
    for (_, png, w, h, _, _, color) in SHEETS:
        write_png(os.path.join(ROOT, png[1:]), w, h, color)
    write_png(os.path.join(ROOT, TILESET[1:]), 16, 16, (110, 140, 90))


if __name__ == '__main__':
    main()
