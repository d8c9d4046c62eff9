/*
 * Runs one scripted play session. main stores the step file and output folder as system properties
 * and runs this class through JUnit, so Robolectric builds the landscape device set in @Config.
 * play then starts a Device, feeds it each step line and stops it. The process exits with 0 on
 * success and 1 on any failure.
 */
package com.ycgame.thorex;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the game on a landscape 16:9 phone under Robolectric, from a step file, printing each step:
 * mvn -q test-compile exec:java -Dexec.args="STEPS OUTDIR"
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi", shadows = ShadowGameSurface.class)
public class DeviceRunner
{
    public static void main(String[] args)
    {
        // The paths go through system properties because JUnit creates the test instance itself.
        // With no second argument, shots go to target/shots.
        System.setProperty("device.steps", args[0]);
        System.setProperty("device.out", args.length > 1 ? args[1] : "target/shots");
        Result r = JUnitCore.runClasses(DeviceRunner.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception
    {
        Device device = new Device().start(new File(System.getProperty("device.out")));
        for(String line : Files.readAllLines(new File(System.getProperty("device.steps")).toPath()))
        {
            // Only lines that start with # in the first column are skipped as comments.
            if(line.trim().isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            device.step(line);
            // After the game finishes its activity, the loop stops taking steps, but stop below
            // still runs.
            if(device.activity.isFinishing())
            {
                System.out.println("The game has exited; no further steps run.");
                break;
            }
        }
        device.stop();
    }
}
