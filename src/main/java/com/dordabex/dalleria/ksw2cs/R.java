package com.dordabex.dalleria.ksw2cs;

public final class R {

	private R() {}
}
