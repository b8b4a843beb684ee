"""Writes the game's blank placeholder images: paletted PNGs (colour type 3, with a PLTE chunk) of one colour."""
import struct, zlib


def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


def write_png(path, w, h, color=(128, 128, 128)):
    rows = b''.join(b'\0' + b'\0' * w for _ in range(h))
    data = (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(color))
            + chunk(b'IDAT', zlib.compress(rows))
            + chunk(b'IEND', b''))
    with open(path, 'wb') as f:
        f.write(data)
