/*
 * Checks that the farm shows first and that each bar button swaps the section, with the previous
 * section's views leaving the container.
 */
package com.selnovo.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MainActivityTest extends GameTestBase {

	@Test
	public void startsOnTheFarmAndTheBarSwitchesSections() throws Exception {
		start();
		assertNotNull(act.findViewById(R.id.syukaku_button));
		assertNull(act.findViewById(R.id.make_button));

		click(R.id.bar_shop);
		assertNotNull(act.findViewById(R.id.make_button));
		assertNull(act.findViewById(R.id.syukaku_button));

		click(R.id.bar_syokuzai);
		assertNotNull(act.findViewById(R.id.syukaku_button));
		assertNull(act.findViewById(R.id.make_button));
	}
}
