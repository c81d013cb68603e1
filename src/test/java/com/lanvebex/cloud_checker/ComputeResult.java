package com.lanvebex.cloud_checker;

/** Test helper: the public call Main.computeResult(), run by stubs/run, prints its JSON. */
public class ComputeResult {

	public static void main(String[] args) throws Exception {
		System.out.println(Main.computeResult().toJSONString());
		System.exit(0);
	}
}
