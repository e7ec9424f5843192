/*
 * Builds products by a weighted random choice among the creator object's public zero-argument
 * methods that carry the Element annotation. A method is a candidate when the current level lies
 * within its range and neither its name nor any of its keys is locked. Names become locked through
 * unique products or a running cooldown. Keys become locked while a product made with them is
 * still registered as living. createProduct selects a method, invokes it by reflection and
 * registers any non-null result. setProductConsumed releases that product's keys, and
 * increaseLevel counts cooldowns down.
 */
package com.hg.viking.game;

import android.util.Log;
import android.util.Pair;

import com.hg.viking.Globals;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Factory<PRODUCT> {

	@Target({ElementType.METHOD})
	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	public @interface Element {
		int minLevel() default 0;
		int maxLevel() default Integer.MAX_VALUE;
		float chance() default 1;
		String[] keys() default {};
		boolean unique() default false;
		int cooldown() default 0;
	}
	
	/**
	 * An entry's keys stay locked until setProductConsumed removes it.
	 */
	protected List<Pair<WeakReference<PRODUCT>,Element>> livingProducts = new ArrayList<Pair<WeakReference<PRODUCT>,Element>>();
	protected List<Pair<String,Integer>> cooldowns = new ArrayList<Pair<String,Integer>>();
	protected Set<String> lockedKeys = new HashSet<String>();
	protected int level = 0;
	protected final Object creatorObject;
	
	/**
	 * The factory itself serves as creator here, so a subclass's own annotated methods are
	 * searched.
	 */
	protected Factory() {
		this.creatorObject = this;
	}
	public Factory(Object creatorObject) {
		this.creatorObject = creatorObject;
	}
	
	
	public void setLevel(int level) {
		this.level = level;
	}
	public int getLevel() {
		return level;
	}
	public int increaseLevel() {
		// A cooldown of N keeps the method name locked until increaseLevel has run N times, and
		// the entry is dropped once its count reaches 1.
		for (int i = cooldowns.size(); --i >= 0; ) {
			Pair<String,Integer> cd = cooldowns.get(i);
			if (cd.second > 1) {
				cooldowns.set(i, new Pair<String, Integer>(cd.first, cd.second - 1));
			} else {
				cooldowns.remove(i);
			}
		}
		return ++level;
	}
	
	protected void registerProduct(PRODUCT product, Element elementAttrs, Method elementFunc) {
		livingProducts.add(new Pair<WeakReference<PRODUCT>, Factory.Element>(new WeakReference<PRODUCT>(product), elementAttrs));
		// Once a unique method has produced something, its name stays locked, so it is not
		// selected again while it remains in lockedKeys.
		if (elementAttrs.unique()) {
			lockedKeys.add(elementFunc.getName());
		}
		if (elementAttrs.cooldown() > 0) {
			cooldowns.add(new Pair<String,Integer>(elementFunc.getName(), elementAttrs.cooldown()));
		}
	}
	
	/**
	 * Every entry whose weak reference still points to this product is removed, which frees its
	 * keys for later selection.
	 */
	public void setProductConsumed(PRODUCT product) {
		for (int i = livingProducts.size(); --i >= 0; ) {
			if (livingProducts.get(i).first.get() == product) {
				livingProducts.remove(i);
			}
		}
	}
	
	
	public PRODUCT createProduct() {
		Pair<Method,Element> factory = selectFactory();
		if (factory == null) {
			return null;
		}
		
		Log.i(creatorObject.getClass().getSimpleName(), "selected factory: "+factory.first.getName());
		
		try {
			// Any exception, including one thrown by the factory method itself, is logged and
			// yields null. A null product is never registered, so it adds no lock or cooldown.
			@SuppressWarnings("unchecked")
			PRODUCT product = (PRODUCT)factory.first.invoke(creatorObject);
			if (product != null) {
				registerProduct(product, factory.second, factory.first);
			}
			return product;
		} catch (Throwable t) {
			Log.e(creatorObject.getClass().getSimpleName(), "create factory using "+factory.first.getName(), t);
		}
		return null;
	}
	
	public Pair<Method,Element> selectFactory() {
		ArrayList<Pair<Method,Element>> elements = new ArrayList<Pair<Method,Element>>();
		
		float totalWeight = 0;
		
		Set<String> locks = new HashSet<String>();
		locks.addAll(lockedKeys);

		
//		check for keys and "add" them to the lock set
		for (Pair<WeakReference<PRODUCT>, Element> pair : livingProducts) {
			locks.addAll(Arrays.asList(pair.second.keys()));
		}
		
		for (Pair<String, Integer> cd : cooldowns) {
			locks.add(cd.first);
		}

		
		Log.i(creatorObject.getClass().getSimpleName(), "select factory, level="+level+", locked keys="+locks);
		
		methods:
		for (Method m : creatorObject.getClass().getMethods()) {
			Element elementAttrs = m.getAnnotation(Element.class);
			if (elementAttrs != null && m.getParameterTypes().length == 0) {
				
				// Both level bounds are inclusive.
				if (level < elementAttrs.minLevel() || level > elementAttrs.maxLevel())
					continue;

				// skip factories with any locked key
				for (String lock : elementAttrs.keys()) {
					if (locks.contains(lock)) {
						continue methods;
					}
				}
				
				// Method names and keys share one lock set.
				if (!locks.contains(m.getName())) {
					elements.add(new Pair<Method,Element>(m, elementAttrs));
					totalWeight += elementAttrs.chance();
				}
			}
		}
		
		
		// Example: chances 1 and 3 give a total of 4, and a selection of 2.5 passes the first (2.5
		// > 1, leaving 1.5) and picks the second (1.5 ≤ 3). The fallback below covers float
		// rounding, and an empty list returns null.
		float selection = Globals.rand.nextFloat() * totalWeight;
		for (Pair<Method,Element> elem : elements) {
			float weight = elem.second.chance();
			if (selection <= weight) {
				return elem;
			} else {
				selection -= weight;
			}
		}
		
		return elements.size()>0 ? elements.get(elements.size()-1) : null;

	}
	
	
	
	
	
	
}
