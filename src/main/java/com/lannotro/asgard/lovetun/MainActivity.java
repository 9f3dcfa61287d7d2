/*
 * Adds no members; all behaviour comes from MultiSceneActivity.
 */
package com.lannotro.asgard.lovetun;

public class MainActivity extends MultiSceneActivity {
	
}
