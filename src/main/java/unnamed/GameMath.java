/*
 * Fixed-point and table-based math helpers, plus small byte, random and stream utilities, all
 * static. Trig takes whole degrees and returns cosTable values scaled by 256, which matches the 8
 * fraction bits of toFixed and fromFixed. The integer sqrt fills its table on first use, and
 * distance is built on it. writeShort and readShort share one little-endian layout.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/*
 * 数学工具
 */
public final class GameMath {

	// 一个周期(360度)的余弦值表，数值放大256倍
	public final static int[] cosTable = { 256, 255, 255, 255, 254, 254, 253,
			252, 251, 249, 248, 246, 244, 243, 241, 238, 236, 234, 231, 228,
			225, 222, 219, 216, 212, 209, 205, 201, 197, 193, 189, 185, 181,
			176, 171, 167, 162, 157, 152, 147, 142, 136, 131, 126, 120, 115,
			109, 103, 97, 92, 86, 80, 74, 68, 62, 56, 49, 43, 37, 31, 25, 18,
			12, 6, 0, -6, -12, -18, -25, -31, -37, -43, -49, -56, -62, -68,
			-74, -80, -86, -92, -97, -103, -109, -115, -120, -126, -131, -136,
			-142, -147, -152, -157, -162, -167, -171, -176, -181, -185, -189,
			-193, -197, -201, -205, -209, -212, -216, -219, -222, -225, -228,
			-231, -234, -236, -238, -241, -243, -244, -246, -248, -249, -251,
			-252, -253, -254, -254, -255, -255, -255, -256, -255, -255, -255,
			-254, -254, -253, -252, -251, -249, -248, -246, -244, -243, -241,
			-238, -236, -234, -231, -228, -225, -222, -219, -216, -212, -209,
			-205, -201, -197, -193, -189, -185, -181, -176, -171, -167, -162,
			-157, -152, -147, -142, -136, -131, -126, -120, -115, -109, -103,
			-97, -92, -86, -80, -74, -68, -62, -56, -49, -43, -37, -31, -25,
			-18, -12, -6, 0, 6, 12, 18, 25, 31, 37, 43, 49, 56, 62, 68, 74,
			80, 86, 92, 97, 103, 109, 115, 120, 126, 131, 136, 142, 147, 152,
			157, 162, 167, 171, 176, 181, 185, 189, 193, 197, 201, 205, 209,
			212, 216, 219, 222, 225, 228, 231, 234, 236, 238, 241, 243, 244,
			246, 248, 249, 251, 252, 253, 254, 254, 255, 255, 255 };

	public final static Random random = new Random(System.currentTimeMillis());

	// 整数转定浮点数
	public final static int toFixed(int val) {
		// Eight fraction bits, so 3 becomes 768.
		return val << 8;
	}

	// 定浮点数转整数
	public final static int fromFixed(int val) {
		// The arithmetic shift floors, so 900 gives 3 and -1 gives -1.
		return val >> 8;
	}

	// 余弦
	public final static int cos(int s) {
		// Java's % keeps the dividend's sign, so negative angles are lifted first: -30 becomes
		// 330.
		while (s < 0)
			s += 360;

		// Angle 0 reads the first entry, 256, which stands for 1.0.
		return cosTable[(s % 360) * cosTable.length / 360];
	}

	// 正弦
	public final static int sin(int s) {
		// sin(30) reads the cosine of 60.
		return cos(90 - s);
	}

	// 开方表 sqrtTable[i] = sqrt(i << 8)
	private static short[] sqrtTable = null;

	public final static void ignore(int ex) {
		// 抛异常
		try {
			throw new Exception();
		} catch (Exception e) {
		}
	}

	/**
	 * 判断点(x, y)是否在矩形r范围内
	 */
	public final static boolean isPointInRect(int x, int y, int[] r) {
		// r is read as {left, top, right, bottom} with its edges counted as inside, so (5, 5) lies
		// in {0, 0, 5, 5}.
		if (x < r[0])
			return false;
		if (x > r[2])
			return false;
		if (y < r[1])
			return false;
		if (y > r[3])
			return false;
		return true;
	}

	/**
	 * 判断两个矩形是否相交
	 */
	public final static boolean rectsIntersect(int[] rel1, int[] rel2) {
		// Rectangles that only touch along an edge still intersect. A rectangle whose two corners
		// coincide gives false, and so does any exception, such as one from a null array.
		try {
			if (rel1[0] > rel2[2])
				return false;
			if (rel1[2] < rel2[0])
				return false;
			if (rel1[1] > rel2[3])
				return false;
			if (rel1[3] < rel2[1])
				return false;
			if ((rel1[0] == rel1[2]) && (rel1[1] == rel1[3]))
				return false;
			if ((rel2[0] == rel2[2]) && (rel2[1] == rel2[3]))
				return false;
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * When right > left the result lies in [left, right): randomRange(5, 10) adds r % 5 to 5,
	 * giving 5 to 9.
	 */
	public final static int randomRange(int left, int right) {
		if (right == left)
			return right;
		int r = random.nextInt();
		if (r < 0)
			r *= -1;
		return (left + (r % (right - left)));
	}

	public final static int randomBelow(int right) {
		return randomRange(0, right);
	}

	public final static int writeByte(byte[] b, int p, int v) {
		b[p++] = (byte) v;
		return p;
	}

	public final static int writeShort(byte[] b, int p, short v) {
		// Low byte first: 0x1234 writes 0x34, then 0x12, and returns p + 2.
		b[p++] = (byte) (v & 0xff);
		b[p++] = (byte) ((v >>> 0x8) & 0xff);
		return p;
	}

	public final static byte readByte(byte[] b, int p) {
		return b[p];
	}

	public final static short readShort(byte[] b, int p) {
		// Masking each byte with 0xff stops sign extension of the low byte.
		return (short) ((b[p++] & 0xff) | ((b[p] & 0xff) << 0x8));
	}

	public final static int distance(int x1, int y1, int x2, int y2) {
		return sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}

	private final static int sqrt(int value) {
		if (value < 0)
			return 1;

		// Entry i holds floor(sqrt(i << 8)), which is 16 times sqrt(i), built bit by bit from 256
		// downward. Entry 250 is 252.
		if (sqrtTable == null) {
			sqrtTable = new short[256];

			for (int i = 0; i < 256; i++) {
				// 把i转为定点数
				int fixed_in = i << 8;
				int out = 0;

				// 二分求其位数
				int bit = 1 << 8;

				do {
					out ^= bit;
					if ((out * out) > fixed_in)
						out ^= bit;
					bit >>= 1;
				} while (bit != 0);

				sqrtTable[i] = (short) out;
			}
		}

		int out_val;

		// Each branch shifts value right by an even amount so the index falls in 64..255. It then
		// shifts the result back by half that amount less 4, which undoes the table's factor of
		// 16.
		if (value >= (1 << 16)) {
			if (value >= (1 << 24)) {
				if (value >= (1 << 28))
					if (value >= (1 << 30))
						out_val = (sqrtTable[value >> 24] << 8);
					else
						out_val = (sqrtTable[value >> 22] << 7);
				else if (value >= (1 << 26))
					out_val = (sqrtTable[value >> 20] << 6);
				else
					out_val = (sqrtTable[value >> 18] << 5);

				// 查表精度不足，多做一次牛顿迭代
				out_val = (out_val + 1 + value / out_val) >> 1;
			} else {
				// 1 << 20 reads entry 64 (128) and shifts it left 3 to 1024, which the Newton step
				// keeps.
				if (value >= (1 << 20))
					if (value >= (1 << 22))
						out_val = (sqrtTable[value >> 16] << 4);
					else
						out_val = (sqrtTable[value >> 14] << 3);
				else if (value >= (1 << 18))
					out_val = (sqrtTable[value >> 12] << 2);
				else
					out_val = (sqrtTable[value >> 10] << 1);
			}

			// 牛顿迭代修正
			out_val = (out_val + 1 + value / out_val) >> 1;
		} else if (value >= (1 << 8)) {
			if (value >= (1 << 12))
				if (value >= (1 << 14))
					out_val = (sqrtTable[value >> 8]);
				else
					out_val = (sqrtTable[value >> 6] >> 1);
			else if (value >= (1 << 10))
				out_val = (sqrtTable[value >> 4] >> 2);
			else
				out_val = (sqrtTable[value >> 2] >> 3);

			// The estimate is raised by one here and lowered below if its square exceeds value.
			// For 1000: entry 250 gives 252 >> 3 = 31, which becomes 32, and the check below
			// brings it back to 31.
			++out_val;
		} else
			return sqrtTable[value] >> 4;

		if (out_val * out_val > value)
			--out_val;

		return out_val;
	}

	// 输出信息
	public final static void print(String info) {
		System.out.println(info);
	}

	public final static void readFully(InputStream in, byte[] buf) {
		for (int i = 0; i < buf.length; i++) {
			try {
				// At end of stream read() gives -1, which is stored as (byte) 0xFF; an IOException
				// leaves that slot unchanged.
				buf[i] = (byte) (in.read() & 0xFF);
			} catch (IOException ioe) {
			}
		}
	}

	// 缩放因子 70%
	public final static int scaleTo70Percent(int val) {
		// Integer division truncates, so 15 gives 10.
		return val * 7000 / 10000;
	}
}
