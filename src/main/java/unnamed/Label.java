package unnamed;

/**
 * A mutable text: a char buffer with a length, like StringBuffer, that the text routines measure
 * and draw (AppLauncher) and that the game edits in place (scores, clocks, names). Appends return
 * the label itself so that they can be chained.
 * A language text may hold placeholders {0}, {1}, ... {15}: joinParts replaces {n} with the
 * n-th runtime label.
 */
public class Label {

	private char[] chars;

	private int count;

	public Label() {
		this(16, 0);
	}

	/**
	 * An empty label with room for capacity chars; it grows when more are appended. The second
	 * argument is 1 for the short digit fields (scores, clocks) and 0 for the others; the buffer
	 * behaves the same for both.
	 */
	public Label(int capacity, int flag) {
		chars = new char[capacity > 0 ? capacity : 1];
	}

	public Label(char[] source, int offset, int length) {
		chars = new char[length > 0 ? length : 1];
		System.arraycopy(source, offset, chars, 0, length);
		count = length;
	}

	public Label(String text) {
		this(text.length(), 0);
		append(text);
	}

	private void ensureCapacity(int needed) {
		if (needed > chars.length) {
			int size = chars.length << 1;
			char[] larger = new char[size > needed ? size : needed];
			System.arraycopy(chars, 0, larger, 0, count);
			chars = larger;
		}
	}

	public int length() {
		return count;
	}

	public char charAt(int index) {
		return chars[index];
	}

	public void setCharAt(int index, char c) {
		chars[index] = c;
	}

	/**
	 * Cuts the text to length chars, or pads it with zero chars up to length.
	 */
	public void setLength(int length) {
		ensureCapacity(length);
		for (int i = count; i < length; i++) {
			chars[i] = 0;
		}
		count = length;
	}

	public void setText(String text) {
		count = 0;
		append(text);
	}

	public Label append(String text) {
		int n = text.length();
		ensureCapacity(count + n);
		text.getChars(0, n, chars, count);
		count += n;
		return this;
	}

	public Label append(Label text) {
		ensureCapacity(count + text.count);
		System.arraycopy(text.chars, 0, chars, count, text.count);
		count += text.count;
		return this;
	}

	/**
	 * Appends value in decimal, with a leading '-' when it is negative.
	 */
	public Label appendNumber(int value) {
		int digits = 1;
		for (int rest = value / 10; rest != 0; rest /= 10) {
			digits++;
		}
		int start = count;
		if (value < 0) {
			ensureCapacity(count + digits + 1);
			chars[count++] = '-';
			start++;
		} else {
			ensureCapacity(count + digits);
		}
		for (int i = start + digits - 1; i >= start; i--) {
			int digit = value % 10;
			chars[i] = (char) ('0' + (digit < 0 ? -digit : digit));
			value /= 10;
		}
		count = start + digits;
		return this;
	}

	public Label copy() {
		return new Label(chars, 0, count);
	}

	/**
	 * A new label holding chars start .. end - 1.
	 */
	public Label substring(int start, int end) {
		return new Label(chars, start, end - start);
	}

	/**
	 * Compares char by char, as String.compareTo: negative when this text sorts first.
	 */
	public int compareTo(Label other) {
		int n = count < other.count ? count : other.count;
		for (int i = 0; i < n; i++) {
			if (chars[i] != other.chars[i]) {
				return chars[i] - other.chars[i];
			}
		}
		return count - other.count;
	}

	/**
	 * Replaces every placeholder {n} (n decimal) with the text of parts[n] and returns this label.
	 * A '{' that does not start a placeholder is kept as it is.
	 */
	public Label joinParts(Label[] parts) {
		int i = 0;
		while (i < count && chars[i] != '{') {
			i++;
		}
		if (i == count) {
			return this;
		}
		Label joined = new Label(count + 16, 0);
		for (i = 0; i < count; i++) {
			int end = i + 1;
			int index = 0;
			while (chars[i] == '{' && end < count && chars[end] >= '0' && chars[end] <= '9') {
				index = index * 10 + chars[end] - '0';
				end++;
			}
			if (end > i + 1 && end < count && chars[end] == '}') {
				joined.append(parts[index]);
				i = end;
			} else {
				joined.ensureCapacity(joined.count + 1);
				joined.chars[joined.count++] = chars[i];
			}
		}
		chars = joined.chars;
		count = joined.count;
		return this;
	}

	public String toString() {
		return new String(chars, 0, count);
	}
}
