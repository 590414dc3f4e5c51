// Stands in for the andframe library class CancelEvent: tells an UpdateCancelListener that the update was not installed.
package com.selmelia.andframe.bigapple.utils.update;

public class CancelEvent {
}
