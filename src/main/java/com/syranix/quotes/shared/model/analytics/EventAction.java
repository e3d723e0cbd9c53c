/*
 * Maps each trackable action to the fixed action string that Event sends to analytics, through a
 * per-constant override of getEventActionName. Several strings differ from their constant names,
 * for example downloadApp returns "Subscribe" and upateBBDD returns "UpdateContents".
 */
package com.syranix.quotes.shared.model.analytics;

/**
 * Event description
 */
public enum EventAction {	

	/**
	 * Changing any returned string changes how existing reports group the action, because
	 * analytics matches on the text and not on the constant.
	 */
	next {
		public String getEventActionName() {
			return "Next";
		}
	},
	previous {
		public String getEventActionName() {
			return "Previous";
		}
	},
	initFacebook {
		public String getEventActionName() {
			return "Inicio Facebook";
		}
	},
	initTwitter {
		public String getEventActionName() {
			return "Inicio Tweet";
		}
	}, 
	initEmail {
		public String getEventActionName() {
			return "Inicio Mail";
		}
	},
	initSms {
		public String getEventActionName() {
			return "Inicio SMS";
		}
	},
	initGeneric {
		public String getEventActionName() {
			return "Intent";
		}
	},
	initSaveToGalleryWithInternetConn {
		public String getEventActionName() {
			return "Inicio Save to Image gallery (conectado)";
		}
	},
	initSaveToGalleryOffline {
		public String getEventActionName() {
			return "Inicio Save to Image gallery (offline)";
		}
	},
	okFacebook {
		public String getEventActionName() {
			return "Success Facebook";
		}
	},
	cancelFacebook {
		public String getEventActionName() {
			return "Cancel Facebook";
		}
	},
	koFacebook {
		public String getEventActionName() {
			return "Error Facebook";
		}
	}, 
	url {
		public String getEventActionName() {
			return "URL";
		}
	},
	localNotif {
		public String getEventActionName() {
			return "Local Notification";
		}
	},
	extNotif {
		public String getEventActionName() {
			return "External Notification";
		}
	},
	defaulT {
		public String getEventActionName() {
			return "Default";
		}
	},
	upateBBDD {
		public String getEventActionName() {
			return "UpdateContents";
		}
	},	
	downloadApp {
		public String getEventActionName() {
			return "Subscribe";
		}
	},
	deleteApp {
		public String getEventActionName() {
			return "Unsubscribe";
		}
	};

	/**
	 * Declared abstract so every constant must supply its own string; adding a constant without a
	 * body does not compile.
	 */
	public abstract String getEventActionName();
}
