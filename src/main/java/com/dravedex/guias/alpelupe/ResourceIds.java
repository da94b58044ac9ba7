/*
 * Exposes a single launcher drawable id in a class that cannot be instantiated.
 */
package com.dravedex.guias.alpelupe;

import com.dravedex.guias.murciaenfamilia.R;

/**
	 * Project-specific resource id.
	 */
	public final class ResourceIds {
		private ResourceIds() {
		}

		public final static int resourceId = R.drawable.ic_launcher;
	}
