/*
 * Saves a list of objects to a named private SharedPreferences file by flattening each object's
 * fields into keys of the form field:hashCode. Loading rebuilds the objects by grouping keys on
 * the part after the colon and setting fields by reflection. For an object with hashCode 12345 and
 * fields id = 5 and name = "a", saveList writes id:12345 and name:12345, and loadList groups both
 * under 12345 into one new instance.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedPreferencesStorage extends ListStorage
{
	@Override
	public boolean saveList(Context context, String name, List<?> list, Object... objs)
	{
		SharedPreferences pre = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Editor editor = pre.edit();
		// Clearing first makes the saved list replace whatever the file held; an empty list leaves
		// the file empty.
		editor.clear();
		for (Object object : list)
		{
			Map<String, Object> map = objectToMap(object);
			if (map != null)
			{
				for (String key : map.keySet())
				{
					Object value = map.get(key);
					// Null field values are skipped, so on load those fields keep their
					// constructor defaults.
					if (value == null)
					{
						continue;
					}

					// Objects with equal hash codes produce the same keys, so the later object's
					// values replace the earlier one's.
					String prefKey = key + ":" + object.hashCode();
					Class<? extends Object> type = value.getClass();

					// Only Long, String, Integer, Boolean and Float values are stored; other
					// types, such as Double or nested objects, are dropped.
					if (type.isAssignableFrom(Long.class))
					{
						editor.putLong(prefKey, (Long) value);
					}
					else if (type.isAssignableFrom(String.class))
					{
						editor.putString(prefKey, (String) value);
					}
					else if (type.isAssignableFrom(Integer.class))
					{
						editor.putInt(prefKey, (Integer) value);
					}
					else if (type.isAssignableFrom(Boolean.class))
					{
						editor.putBoolean(prefKey, (Boolean) value);
					}
					else if (type.isAssignableFrom(Float.class))
					{
						editor.putFloat(prefKey, (Float) value);
					}
				}
			}
		}
		return editor.commit();
	}

	public boolean save(Context context, String name, List<?> list)
	{
		return saveList(context, name, list);
	}

	public <T> List<T> load(Context context, String name, Class<T> clazz)
	{
		return loadList(context, name, clazz);
	}

	public <T> List<T> loadList(Context context, String name, Class<T> clazz, Object... objs)
	{
		// 获取数据
		List<T> list = new ArrayList<T>();
		SharedPreferences pre = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Map<String, ?> all = pre.getAll();

		// 规整数据
		HashMap<String, HashMap<String, Object>> objMap = new HashMap<String, HashMap<String, Object>>();
		for (String key : all.keySet())
		{
			String[] splits = key.split(":");
			// Keys that do not split into exactly two parts on a colon are ignored.
			if (splits != null && splits.length == 2)
			{
				String fieldKey = splits[0];
				String objKey = splits[1];
				Object fieldValue = all.get(key);
				HashMap<String, Object> fieldMap = objMap.get(objKey);
				if (fieldMap == null)
				{
					fieldMap = new HashMap<String, Object>();
					objMap.put(objKey, fieldMap);
				}
				fieldMap.put(fieldKey, fieldValue);
			}
		}

		// 反射获取对象
		for (HashMap<String, Object> objValue : objMap.values())
		{
			T object = null;
			try
			{
				// Needs an accessible no-argument constructor. The order of the returned list
				// follows HashMap iteration, not the saved order.
				object = clazz.newInstance();
				for (String fieldKey : objValue.keySet())
				{
					Object fieldValue = objValue.get(fieldKey);
					// If the class does not declare a stored field name, NoSuchFieldException is
					// thrown and the whole object is left out of the result.
					Field field = object.getClass().getDeclaredField(fieldKey);
					if (field != null)
					{
						field.setAccessible(true);
						field.set(object, fieldValue);
					}
				}
				list.add(object);
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InstantiationException e)
			{
				Logger.error(this, e.getMessage());

			}
			catch (SecurityException e)
			{
			}
			catch (NoSuchFieldException e)
			{
			}
		}
		return list;
	}

	public static Map<String, Object> objectToMap(Object obj)
	{
		if (obj == null)
		{
			return null;
		}

		Map<String, Object> map = null;
		// Declared instance fields only, synthetic ones included; superclass fields are not
		// included. A static field is no part of the object, and loadList could not set a final one.
		Field[] fields = obj.getClass().getDeclaredFields();
		if (fields != null)
		{
			map = new HashMap<String, Object>();
			for (Field f : fields)
			{
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				f.setAccessible(true);
				try
				{
					map.put(f.getName(), f.get(obj));
				}
				catch (IllegalArgumentException e)
				{
					e.printStackTrace();
				}
				catch (IllegalAccessException e)
				{
					e.printStackTrace();
				}
			}
		}

		return map;
	}

}
