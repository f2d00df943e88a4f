/*
 * Reads a lyric file line by line into time-stamped entries kept sorted by start time. Read builds
 * a fresh list, takes the run of time tags at the start of each line, turns each tag into
 * milliseconds, and adds one LyricContentBean per tag, all carrying the text that follows the
 * tags. GetLyricContent returns that same list.
 */
package com.welmemex.msmedia.bean;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取.lrc歌词文件：每行可带多个[mm:ss.xx]时间标签，按时间排序。
 */
public class LrcReadBean {
    /**
     * Minutes and seconds are required. The fraction after '.' or ':' is optional and lands in
     * group 3.
     */
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    private List<LyricContentBean> lyricList = new ArrayList<LyricContentBean>();

    public void Read(String filePath) throws FileNotFoundException, IOException {
        lyricList = new ArrayList<LyricContentBean>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(filePath), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher m = TAG.matcher(line);
                List<Integer> times = new ArrayList<Integer>();
                int end = 0;
                // Only tags packed together from the start of the line count. A tag after text
                // ends the scan, and a line with no leading tag adds no entry.
                while (m.find() && m.start() == end) {
                    int ms = 0;
                    if (m.group(3) != null) {
                        // The fraction is padded or cut to three digits. "5" gives 500 ms, "50"
                        // gives 500 and "123" gives 123, so "[01:03.5]" becomes (1*60+3)*1000+500
                        // = 63500.
                        String f = (m.group(3) + "00").substring(0, 3);
                        ms = Integer.parseInt(f);
                    }
                    times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000 + ms);
                    end = m.end();
                }
                String text = line.substring(end).trim();
                for (Integer t : times) {
                    LyricContentBean bean = new LyricContentBean();
                    bean.setLyricTime(t);
                    bean.setLyric(text);
                    lyricList.add(bean);
                }
            }
        } finally {
            reader.close();
        }
        // Collections.sort is stable, so entries with equal times keep their file order. The list
        // is sorted only after every line has been read.
        Collections.sort(lyricList, new Comparator<LyricContentBean>() {
            public int compare(LyricContentBean a, LyricContentBean b) {
                return a.getLyricTime() - b.getLyricTime();
            }
        });
    }

    public List<LyricContentBean> GetLyricContent() {
        return lyricList;
    }
}
