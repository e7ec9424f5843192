/*
 * Rocks never combo; they are created in random spawn pools.
 */
package com.hg.viking.game.cubes;

import com.hg.viking.Globals;
import com.hg.viking.game.ComboObject;
import com.hg.viking.game.SpawnPool;

public class Rock extends ComboObject {

  @Override
  public boolean canComboWith(ComboObject other) {
  	return false;
  }

  public static SpawnPool createRockPool(int min, int max) {
  	// The count is uniform over min to max inclusive: min 2 and max 4 give nextInt(3) plus 2, so a
  	// value from 2 to 4.
  	return createRockPool( Globals.rand.nextInt( max - min + 1 ) + min );
  }

  public static SpawnPool createRockPool(int count) {
  	final SpawnPool.RandomPool pool = new SpawnPool.RandomPool();

  	for ( int i = count; --i >= 0; ) {
  		pool.add( new Rock() );
  	}

  	return pool;
  }
}
