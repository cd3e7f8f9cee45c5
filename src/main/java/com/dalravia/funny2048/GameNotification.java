/*
 * Reuses the base notification display class unchanged under this package.
 */
package com.dalravia.funny2048;

import gambit.DisplayNotification;

public class GameNotification extends DisplayNotification {
}
