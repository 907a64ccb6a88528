/*
 * Small generic helpers over collections and arrays: map through a Transformer, filter or find
 * with a Predicate, and remove matches in place. Each helper walks its source once, in iteration
 * order.
 */
package e.a.a.launcher;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 集合与数组快捷转换操作
 */

public class CollectionUtils {

	public static<T,R> List<R> mapCollection(Collection<T> source, Transformer<T, R> trans) {
		List<R> result = new ArrayList<R>();
		for (T item : source) {
			R value = trans.transform(item);
			// Null results are dropped, so the list can be shorter than the source: mapping [a, b,
			// c] where b maps to null gives two items.
			if (value ==null){
				continue;
			}

			result.add(value);
		}
		return result;
	}

	public static<T,R> R[] mapArray(T[] source, Class<R> resultClass, Transformer<T, R> trans) {
		// 空指针判定
		if (source == null) return null;

		// The array is built by reflection from resultClass because a generic R[] cannot be
		// created directly. Unlike mapCollection, nulls are kept, so the length always equals the
		// source length.
		R[] result = (R[]) Array.newInstance(resultClass, source.length);
		for (int i = 0; i < source.length; i++) {
			result[i] = trans.transform(source[i]);
		}
		return result;
	}
	
	public interface Transformer<T, R> {
		R transform(T src);
	}
	
	public static<T> List<T> filterList(Collection<T> source, Predicate<T> pred) {
		List<T> result = new ArrayList<T>();
		for (T item : source) {
			if (pred.test(item)) {
				result.add(item);
			}
		}
		return result;
	}
	
	public static<T> T findFirst(Collection<T> source, Predicate<T> pred) {
		// Null is returned when nothing matches, and also when the first match is itself null.
		T result = null;
		for (T item : source) {
			if (pred.test(item)) {
				result= item;
				break;
			}
		}
		return result;
	}
	
	public static<T> void removeMatching(Collection<T> source, Predicate<T> pred) {
		for (Iterator<T> iter = source.iterator(); iter.hasNext(); ) {
			T item = iter.next();
			if (pred.test(item)) {
				iter.remove();
			}
		}
	}
	
	public interface Predicate<T> {
		boolean test (T item);
	}
}
