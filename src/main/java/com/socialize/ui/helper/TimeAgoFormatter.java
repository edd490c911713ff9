/*
 * Turns an elapsed time in milliseconds into a localized phrase, a whole count plus a unit word up
 * to months, with all words taken from the injected LocalizedStrings.
 */
package com.socialize.ui.helper;

import com.socialize.text.LocalizedStrings;

public class TimeAgoFormatter {
	
	private LocalizedStrings resources;
	
	public String format(long time) {
		StringBuilder builder = new StringBuilder();
		
		long seconds = time/1000;
		
		// Between one minute and 365 days the output is count and unit, with months counted as 30
		// days; below a minute, negative times included, it is the just-now text, and from
		// 31536000 seconds up the year-ago text. Example: 7,200,000 ms is 7200 s, above 3600, so 2
		// with the plural hour word.
		if(seconds >= 60 && seconds < 31536000) {
			long total = 0;
			
			String unit = "";
			if(seconds <= 3600) {
				total = seconds/60;
				if(total > 1) {
					unit = resources.getString("socialize_date_minute_plural");
				}
				else {
					unit = resources.getString("socialize_date_minute");
				}
			}
			else if(seconds <= 86400) {
				total = seconds/3600;
				if(total > 1) {
					unit = resources.getString("socialize_date_hour_plural");
				}
				else {
					unit = resources.getString("socialize_date_hour");
				}
			}
			else if(seconds <= 2592000) {
				total = seconds/86400;
				if(total > 1) {
					unit = resources.getString("socialize_date_day_plural");
				}
				else {
					unit = resources.getString("socialize_date_day");
				}
			}
			else {
				total = seconds/2592000;
				if(total > 1) {
					unit = resources.getString("socialize_date_month_plural");
				}
				else {
					unit = resources.getString("socialize_date_month");
				}
			}
			
			builder.append(total).append(" ").append(unit);
		}
		else {
			if(seconds < 60) {
				builder.append(resources.getString("socialize_date_justnow"));
			}
			else {
				builder.append(resources.getString("socialize_year_ago"));
			}
		}
		
		return builder.toString();
	}

	public void setResources(LocalizedStrings resources) {
		this.resources = resources;
	}
}
