package pelvania.Controller;

import java.util.Arrays;
import java.util.List;

/**
 * Chooses the capture format for a maximum width and a bandwidth: the largest format of the table
 * that is no wider than the width and whose bitrate fits the bandwidth, else the smallest one.
 */
public class EnxCaptureQualityController {

    // width, height, frame rate, kbps needed
    private static final int[][] FORMATS = {
            {1280, 720, 30, 1200},
            {960, 540, 30, 800},
            {640, 480, 30, 500},
            {640, 360, 30, 400},
            {352, 288, 30, 300},
            {320, 240, 15, 150},
            {160, 120, 15, 0},
    };

    /** Returns [width, height, frame rate]. */
    public List<Object> adaptOutputFormat(int width, int kbps) {
        int[] format = FORMATS[FORMATS.length - 1];
        for (int[] candidate : FORMATS) {
            if (candidate[0] <= width && candidate[3] <= kbps) {
                format = candidate;
                break;
            }
        }
        return Arrays.<Object>asList(format[0], format[1], format[2]);
    }
}
