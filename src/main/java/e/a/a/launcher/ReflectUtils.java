package e.a.a.launcher;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

	public final static String TAG = "i";

	/**
	 * 获取指定类指定方法的Method
	 * @param clazz 获取Method的类对象
	 * @param name Method的方法名
	 * @param parameterTypes Method的参数类型
	 * @return 获取Method
	 */
	public static Method findMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		// Looks only at methods declared on clazz, not inherited ones. Returns null and logs when
		// not found.
		Method method = null;
		try {
			method = clazz.getDeclaredMethod(name, parameterTypes);
			method.setAccessible(true);
		} catch (NoSuchMethodException | NullPointerException e) {
			Log.e(TAG, e.getMessage());
		}

		return method;
	}

	/**
	 * 从对象中获取指定方法的Method
	 * @param target 获取Method的对象
	 * @param name Method的方法名
	 * @param params Method的参数类型
	 * @return 获取Method
	 */
	public static Method findMethodOf(Object target, String name, Class<?>... params) {
		Method method = null;
		try {
			method = target.getClass().getDeclaredMethod(name, params);
			method.setAccessible(true);
		} catch (NoSuchMethodException | NullPointerException e) {
			Log.e(TAG, e.getMessage());
		}
		return method;
	}

	/**
	 * 获取指定类指定字段的值
	 * @param clazz 获取字段值的类对象
	 * @param target 获取字段值的对象
	 * @param name 字段名
	 * @return 获取字段值
	 */
	public static <T,R> R getFieldValue(Class<?> clazz, T target, String name) {
		R value = null;
		try {
			// Looks only at clazz's own fields. A null target works only for static fields.
			Field field = clazz.getDeclaredField(name);
			field.setAccessible(true);
			// The unchecked cast does not fail here. A wrong R type fails later at the caller.
			value = (R)field.get(target);
		} catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
			Log.e(TAG, e.getMessage());
		}
		return value;
	}

	/**
	 * 获取对象指定字段的值，本类找不到时依次在父类中查找
	 * @param target 获取字段值的对象
	 * @param name 字段名
	 * @return 获取字段值
	 */
	public static <T> T getInheritedFieldValue(Object target, String name) {
		T value = null;
		Class<?> clazz = target.getClass();
		// Walks up the superclasses until the field is found. Every miss along the way is logged.
		while (clazz != null) {
			try {
				Field field = clazz.getDeclaredField(name);
				field.setAccessible(true);
				value = (T)field.get(target);
				break;
			} catch (NoSuchFieldException | IllegalAccessException | NullPointerException e) {
				Log.e(TAG, e.getMessage());
			}
			clazz = clazz.getSuperclass();
		}
		return value;
	}

}
