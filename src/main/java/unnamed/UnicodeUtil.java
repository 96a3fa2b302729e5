package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnicodeUtil {
	
	
	/**
	 * This is an instance field, so using it needs a UnicodeUtil instance.
	 */
	InputFilter emojiFilter = new InputFilter(){
		Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]", 
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
            // Any match in the inserted text rejects all of it by returning the empty string,
            // while null accepts the input unchanged.
            if (emojiMatcher.find()){
                return "";
            }
            return null;
		}
	};

	public static String unescape(String string) {
		if (string == null) {
			string = "";
		}
		LogUtil.error("()" + string + "<>string");
		StringBuffer unicode = new StringBuffer();
		String[] hex = string.split("\\\\u");
		for (int i = 1; i < hex.length; i++) {
			int data = Integer.parseInt(hex[i], 16);
			unicode.append((char) data);
		}
		return unicode.toString();
	}

	public static String escape(String string) {
		if (string == null) {
			string = "";
		}
		StringBuffer unicode = new StringBuffer(1000);
		unicode.setLength(0);
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			unicode.append("\\u");
			String str = Integer.toHexString(c >>> 8);
			if (str.length() == 1) {
				unicode.append("0");
			}
			unicode.append(str);
			str = Integer.toHexString(c & 0xFF);
			if (str.length() == 1) {
				unicode.append("0");
			}
			unicode.append(str);
		}
		return (new String(unicode));
	}
	
    private static boolean isValidXmlChar (char c) {
        return (
            (c == 0x9) ||
            (c == 0xA) ||
            (c == 0xD) ||
            ((c >= 0x20)   && (c <= 0xD7FF)) ||
            ((c >= 0xE000) && (c <= 0xFFFD)) ||
            ((c >= 0x10000) && (c <= 0x10FFFF))
        );
    }

    public static String escapeInvalidXmlChars(String str) {
        int size = str.length();
        StringBuilder retVal = new StringBuilder(size);
        for (int ii = 0; ii < size; ++ii) {
            char c = str.charAt(ii);
			if (isValidXmlChar(c)) {
                retVal.append(c);
            } else {
                retVal.append(escape(String.valueOf(c)));
            }
        }
        return retVal.toString();
    }
    
    public static String restoreUnicodeEscapes(String str) {
        int size = str.length();
        StringBuilder retVal = new StringBuilder(size);
        for (int ii = 0; ii < size; ++ii) {
            char c = str.charAt(ii);
            if(isEscapedChar(c)) {
            	LogUtil.error("()" + c);
                retVal.append(unescape(normalizeEscapes(String.valueOf(c))));
            } else {
                LogUtil.error("()" + c + "<>string");
                retVal.append(c);
            }
        }
        return retVal.toString();
    }
    
    private static boolean isEscapedChar(char c) {
    	Pattern pattern = Pattern.compile("[u][0-9a-z]{4}[u][0-9a-z]{4}");
        Matcher matcher = pattern.matcher(String.valueOf(c));
        if(matcher.matches()) {
        	return true;
        } else {
        	return false;
        }
    }
     
    private static String normalizeEscapes(String str) {
    	Pattern pattern = Pattern.compile("'''u'");
    	Matcher matcher = pattern.matcher(str);
        // the replaced text is discarded; the input is returned unchanged
        matcher.replaceAll("'''u'");
        return str;
    }
    
    public static String unescapeLenient(String string) {
		String[] hex = string.split("\\\\u");
		String unicode = hex[0];
		try {
			for (int i = 1; i < hex.length; i++) {
				String uc = hex[i];
				int data = Integer.parseInt(hex[i].substring(0, 4), 16);
				unicode += (char) data;
				if (uc.length() > 4) {
					unicode += uc.substring(4, uc.length());
				}
			}
			string = unicode;
		} catch (NumberFormatException e) {
			// malformed escape: the input is returned as it was
		} catch (IndexOutOfBoundsException e) {
			// malformed escape: the input is returned as it was
		}
		return string;
	}
}
