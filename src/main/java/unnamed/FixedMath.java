/*
 * Signed fixed-point arithmetic on int with 12 fractional bits, so fromInt(1) is 4096. parse turns
 * decimal text into this form. mul and div split or scale their operands so intermediate results
 * stay inside 31 bits, and sqrt, sin and cos are built on mul and div. toInt rounds through
 * roundTo before dropping the fraction.
 */
package unnamed;

// Fixed-point arithmetic with 12 fractional bits.
public abstract class FixedMath {
    private static int shift = 12;
    /**
     * Number of decimal fraction digits parse keeps; scale must equal 10 to this power so the
     * parsed digits divide back to a fraction.
     */
    private static int precision = 4;
    private static int one = 1 << shift;
    /**
     * Selects the 12 fractional bits; a value with (v & mask) == 0 is a whole number.
     */
    private static int mask = one - 1;
    private static int scale = 10000;
    private static int zero = 0;
    private static int piFixed = 12868;
    private static int[] sinTable = {one, 11134, 30266, 82270, 223636};
    public static int pi = piFixed;

    public static final int toInt(int value) {
        // Adds half a unit before the arithmetic shift: 1.5 is 6144, plus 2048 gives 8192, which
        // shifts to 2.
        return roundTo(value, 0) >> shift;
    }

    public static final int fromInt(int value) {
        return value << shift;
    }

    public static final int parse(String s) {
        // sign doubles as the start index of the digits, so 1 skips a leading minus.
        int sign = 0;
        if (s.charAt(0) == '-') {
            sign = 1;
        }
        // With no dot, this placeholder plus the +1 below yields a fractional part of 0.
        String fraction = "-1";
        int dot = s.indexOf('.');
        if (dot >= 0) {
            fraction = s.substring(dot + 1, s.length());
            // Pads or truncates the fraction to exactly precision digits, so ".5" becomes 5000
            // ten-thousandths.
            while (fraction.length() < precision) {
                fraction = new StringBuffer().append(fraction).append("0").toString();
            }
            if (fraction.length() > precision) {
                fraction = fraction.substring(0, precision);
            }
        } else {
            dot = s.length();
        }
        int intPart = 0;
        // When sign equals dot there are no integer digits, as in "-.5", and the integer part
        // stays 0.
        if (sign != dot) {
            intPart = Integer.parseInt(s.substring(sign, dot));
        }
        // Worked: "1.5" gives fraction 5000, fracPart 5001, (5001 << 12) / 10000 = 2048, and
        // result 4096 + 2048 = 6144.
        int fracPart = Integer.parseInt(fraction) + 1;
        int result = (intPart << shift) + (fracPart << shift) / scale;
        if (sign == 1) {
            result = -result;
        }
        return result;
    }

    public static final int max(int a, int b) {
        if (a >= b) {
            return a;
        }
        return b;
    }

    public static final int roundTo(int value, int digits) {
        // ten ends as 10 to the power digits + 1, so half is 0.5 / 10^digits; digits 0 gives
        // div(20480, 40960) = 2048.
        int ten = 10;
        for (int k = 0; k < digits; k++) {
            ten *= 10;
        }
        int half = div(fromInt(5), fromInt(ten));
        // The offset takes the value's sign, so it moves the value away from zero.
        if (value < 0) {
            half = -half;
        }
        return value + half;
    }

    public static final int mul(int x, int y) {
        int sign = 0;
        int shift = FixedMath.shift;
        int mask = FixedMath.mask;
        // A whole-number operand multiplies directly; these shortcuts skip the overflow check
        // below.
        if ((x & mask) == 0) {
            return (x >> shift) * y;
        }
        if ((y & mask) == 0) {
            return x * (y >> shift);
        }
        // The sign is taken from the operands here and reapplied at the end, so the splitting
        // below works on magnitudes.
        if (x < 0 && y > 0 || x > 0 && y < 0) {
            sign = 1;
        }
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        // Halves both operands until each is below 1 << (31 - shift), dropping one low bit per
        // step; mask and shift shrink with them, and the final left shift by FixedMath.shift -
        // shift restores the scale.
        for (; max(x, y) >= 1 << 31 - shift; shift--) {
            x >>= 1;
            y >>= 1;
            mask >>= 1;
        }
        // Sums integer times integer, fraction times fraction and the two cross terms. Worked: 1.5
        // * 2.5 is 6144 * 10240, giving 8192 + 1024 + 2048 + 4096 = 15360, which is 3.75.
        int product = ((x >> shift) * (y >> shift) << shift) + (((x & mask) * (y & mask) >> shift) + ((x & ~mask) * (y & mask) >> shift)) + ((x & mask) * (y & ~mask) >> shift) << FixedMath.shift - shift;
        // A wrap past 31 bits shows up as a negative magnitude.
        if (product < 0) {
            throw new ArithmeticException("Overflow");
        }
        if (sign != 0) {
            return -product;
        }
        return product;
    }

    public static final int div(int x, int y) {
        int sign = 0;
        int shift = FixedMath.shift;
        if (y == one) {
            return x;
        }
        // A divisor of 0 passes this whole-number test, and the integer division then throws
        // ArithmeticException.
        if ((y & mask) == 0) {
            return x / (y >> shift);
        }
        if (x < 0 && y > 0 || x > 0 && y < 0) {
            sign = 1;
        }
        if (x < 0) {
            x = -x;
        }
        if (y < 0) {
            y = -y;
        }
        // Keeps x below 1 << (31 - shift) so x << shift cannot overflow; each halving loses one
        // bit that the final shift cannot recover.
        while (max(x, y) >= 1 << 31 - shift) {
            x >>= 1;
            y >>= 1;
            shift--;
        }
        // Worked: 3.0 / 1.5 is (12288 << 12) / 6144 = 8192, which is 2.0.
        int result = (x << shift) / y << FixedMath.shift - shift;
        if (sign != 0) {
            return -result;
        }
        return result;
    }

    public static final int sqrtIterated(int value, int iterations) {
        // Negative input is treated as 0 and returns 0.
        if (value < 0) {
            value = 0;
        }
        if (value == 0) {
            return 0;
        }
        // Newton's method starts from (value + 1) / 2 and averages guess with value / guess each
        // step. Worked for 4.0: the guess goes 10240 (2.5), then 8396 (about 2.05).
        int guess = value + one >> 1;
        for (int k = 0; k < iterations; k++) {
            guess = guess + div(value, guess) >> 1;
        }
        if (guess < 0) {
            throw new ArithmeticException("Overflow");
        }
        return guess;
    }

    public static final int sqrt(int value) {
        return sqrtIterated(value, 16);
    }

    // Folds the angle into -90..90 degrees and evaluates a polynomial approximation.
    public static final int sin(int angle) {
        // Converts the angle from radians to degrees with the factor 180 / pi, then reduces it
        // modulo 360 degrees; Java's % keeps the sign, hence the correction below.
        int folded = mul(angle, div(fromInt(180), pi)) % fromInt(360);
        if (folded < 0) {
            folded = fromInt(360) + folded;
        }
        // Reflects into -90..90 degrees, where sine has the same value: 120 becomes 60 and 300
        // becomes -60.
        int half = folded;
        if (folded >= fromInt(90) && folded < fromInt(270)) {
            half = fromInt(180) - folded;
        } else if (folded >= fromInt(270) && folded < fromInt(360)) {
            half = -(fromInt(360) - folded);
        }
        // Divides the fixed value by the plain int 90, giving a fixed fraction of a right angle:
        // 60 degrees gives 245760 / 90 = 2730, about two thirds.
        int quad = half / 90;
        int sq = mul(quad, quad);
        // Evaluates an odd polynomial in quad by Horner's rule on its square.
        return mul(mul(mul(mul(-18 >> zero, sq) + (326 >> zero), sq) - (2646 >> zero), sq) + (6434 >> zero), quad);
    }

    public static final int cos(int angle) {
        // Uses cos(a) = sin(pi/2 - a).
        return sin(pi / 2 - angle);
    }
}
