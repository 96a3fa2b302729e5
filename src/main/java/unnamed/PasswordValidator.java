/*
 * Accepts 6 to 13 ASCII letters and digits with at least one of each; null fails.
 */
package unnamed;

/**
 * 登录密码格式: 6-13位数字、字母组合（特殊字符除外）.
 */
public class PasswordValidator {

    public static boolean isValidPassword(String password) {
        return password != null && password.matches("(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,13}");
    }
}
