/*
 * Maps each event group to the category string that Event sends to analytics.
 */
package com.syranix.quotes.shared.model.analytics;

/**
 * Event category
 */
public enum EventCategory {	

	navigation {
		public String getEventCategName() {
			return "Navigation";
		}
	},
	social {
		public String getEventCategName() {
			return "Social";
		}
	},
	generateContent {
		public String getEventCategName() {
			return "Generate Content";
		}
	}, 
	other {
		public String getEventCategName() {
			return "Other Actions";
		}
	};

	/**
	 * Abstract, so every constant must return its own name.
	 */
	public abstract String getEventCategName();
}
