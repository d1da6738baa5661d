/*
 * Holds string helpers: character and integer checks, a radix parser, a star mask, a hash over
 * Game.charCode values, sentence casing and array joining. isInteger and parseRadix walk digits
 * the same way, but where isInteger returns false, parseRadix throws NumberFormatException.
 */
package app.render;

import java.util.regex.Pattern;

public abstract class StringUtil
{
	public static final int DEFAULT;

	static
	{
		DEFAULT = 0;
		Pattern.compile("^\\D*(\\d+)\\D*$");
	}

	public static boolean isAsciiAlphanumeric(char c)
	{
		return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
	}

	/**
	 * Accepts an optional leading sign followed by decimal digits; letters map to 10 or more and
	 * are rejected, and an empty or sign-only string gives false. Negatives build up downward, so
	 * -2147483648 is accepted.
	 */
	public static boolean isInteger(String string)
	{
		int length = string.length();
		boolean valid = false;
		boolean isNegative = false;
		int value = 0;

		for (int i = 0; i < length; i++)
		{
			int current = string.charAt(i);

			if (i == 0)
			{
				if (current == '-')
				{
					isNegative = true;
					continue;
				}

				if (current == '+')
				{
					continue;
				}
			}

			if (current >= '0' && current <= '9')
			{
				current -= 48;
			}
			else if (current >= 'A' && current <= 'Z')
			{
				current -= 55;
			}
			else
			{
				if (current < 'a' || current > 'z')
				{
					return false;
				}

				current -= 87;
			}

			if (current >= 10)
			{
				return false;
			}

			if (isNegative)
			{
				current = -current;
			}

			int newValue = value * 10 + current;

			// Overflow shows as a quotient that no longer matches: 2147483648 wraps to
			// -2147483648, whose quotient by 10 is -214748364, not 214748364, so the method
			// returns false.
			if (newValue / 10 != value)
			{
				return false;
			}

			value = newValue;
			valid = true;
		}

		return valid;
	}

	public static String stars(int length)
	{
		char[] chars = new char[length];
		for (int i = 0; i < length; i++)
		{
			chars[i] = '*';
		}
		return new String(chars);
	}

	public static int hash(String str)
	{
		int hash = 0;

		for (int i = 0; i < str.length(); i++)
		{
			// (hash << 5) - hash equals hash * 31, so this follows String.hashCode but runs over
			// Game.charCode values.
			hash = (hash << 5) - hash + Game.charCode(str.charAt(i));
		}

		return hash;
	}

	public static String toSentenceCase(String string)
	{
		int length = string.length();
		char[] chars = new char[length];
		// State 2 marks the start of a sentence, 0 the inside of a word and 1 a spot after any
		// other character; e.g. hELLO. wORLD becomes Hello. World, with spaces keeping state 2
		// until the next letter.
		int state = 2;

		for (int i = 0; i < length; i++)
		{
			char c = string.charAt(i);

			if (state == 0)
			{
				c = Character.toLowerCase(c);
			}
			else if (state == 2 || Character.isUpperCase(c))
			{
				if (c != 181 && c != 402)
				{
					c = Character.toTitleCase(c);
				}
			}

			if (Character.isLetter(c))
			{
				state = 0;
			}
			else if (c == '.' || c == '?' || c == '!')
			{
				state = 2;
			}
			else if (Character.isSpaceChar(c))
			{
				if (state == 2)
				{
					state = 2;
				}
				else
				{
					state = 1;
				}
			}
			else
			{
				state = 1;
			}

			chars[i] = c;
		}

		return new String(chars);
	}

	public static int parseRadix(CharSequence s, int radix)
	{
		if (radix < 2 || radix > 36)
		{
			throw new IllegalArgumentException(radix + "");
		}

		int length = s.length();
		boolean valid = false;
		int result = 0;
		boolean isNegative = false;

		for (int i = 0; i < length; i++)
		{
			int c = s.charAt(i);

			if (i == 0)
			{
				if (c == '-')
				{
					isNegative = true;
					continue;
				}

				if (c == '+')
				{
					continue;
				}
			}

			if (c >= '0' && c <= '9')
			{
				c -= 48;
			}
			else if (c >= 'A' && c <= 'Z')
			{
				c -= 55;
			}
			else
			{
				if (c < 'a' || c > 'z')
				{
					throw new NumberFormatException();
				}

				c -= 87;
			}

			if (c >= radix)
			{
				throw new NumberFormatException();
			}

			if (isNegative)
			{
				c = -c;
			}

			// The same quotient check as in isInteger catches overflow; e.g. radix 16 with -ff
			// gives -15, then -15 * 16 - 15 = -255.
			int newResult = result * radix + c;

			if (newResult / radix != result)
			{
				throw new NumberFormatException();
			}

			result = newResult;
			valid = true;
		}

		if (!valid)
		{
			throw new NumberFormatException();
		}

		return (int) result;
	}

	/**
	 * Casts each element to CharSequence and writes null as the text null; a first pass sums the
	 * lengths, counting 4 per null, to size the builder, e.g. ab and null give abnull with
	 * capacity 6.
	 */
	public static String join(Object[] objects, int start, int length)
	{
		if (length == 0)
		{
			return "";
		}

		if (length == 1)
		{
			if (((CharSequence) objects[start]) == null)
			{
				return "null";
			}

			return ((CharSequence) objects[start]).toString();
		}

		int end = start + length;
		int stringLength = 0;

		for (int i = start; i < end; i++)
		{
			if (((CharSequence) objects[i]) == null)
			{
				stringLength += 4;
			}
			else
			{
				stringLength += ((CharSequence) objects[i]).length();
			}
		}

		StringBuilder sb = new StringBuilder(stringLength);

		for (int i = start; i < end; i++)
		{
			if (((CharSequence) objects[i]) == null)
			{
				sb.append("null");
			}
			else
			{
				sb.append(((CharSequence) objects[i]));
			}
		}

		return sb.toString();
	}
}
