/*
 * A mutable guide entry whose date fields hold strings as given, unparsed. nextTitle starts as an
 * empty string, so getNextTitle returns null only if null is set. The other strings read null
 * until they are set, and startInMinutes reads 0.
 */
package model;

/** One program of a channel's guide. */
public class GuideItem {

    private String description;
    private String title;
    private String startDate;
    private String endDate;
    private String scheduleDate;
    private String currentDate;
    private String timeZone;
    private int startInMinutes;
    private String nextTitle = "";

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getTitle() { return title; }
    public String getCurrentTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getNextTitle() { return nextTitle; }
    public void setNextTitle(String nextTitle) { this.nextTitle = nextTitle; }

    /**
     * getStartTime, getEndTime and getCurrentTime return startDate, endDate and currentDate.
     * scheduleDate and timeZone have setters only.
     */
    public String getStartTime() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }

    public String getEndTime() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }

    public void setScheduleDate(String scheduleDate) { this.scheduleDate = scheduleDate; }

    public String getCurrentTime() { return currentDate; }
    public void setCurrentDate(String currentDate) { this.currentDate = currentDate; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }

    public int getStartsIn() { return startInMinutes; }
    public void setStartInMinutes(int startInMinutes) { this.startInMinutes = startInMinutes; }
}
