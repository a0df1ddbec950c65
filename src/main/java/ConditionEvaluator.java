/**
 * Runs the legacy value scripts of a component. A script is a list of instructions, each an
 * opcode followed by its operand; the values the instructions fetch are added together (or
 * subtracted, after opcode 9) until opcode 0 ends the script and returns the total.
 */
public class ConditionEvaluator {

	static int evaluate(Actor2 component, int index, byte guard) {
		try {
			// Returns -2 when the component has no script at this index.
			if (component.scripts == null || index >= component.scripts.length) {
				return -2;
			}

			int[] script = component.scripts[index];
			int total = 0;
			int position = 0;
			boolean subtract = false;
			while (true) {
				// The script must end with opcode 0; without it the read runs off the array, and
				// the error comes back wrapped.
				int opcode = script[position++];
				int value;
				if (opcode == 0) {
					return total;
				} else if (opcode == 1) {
					value = client.currentLevels[script[position++]];
				} else if (opcode == 2) {
					value = client.baseLevels[script[position++]];
				} else if (opcode == 3) {
					value = client.experience[script[position++]];
				} else if (opcode == 5) {
					value = BitFields.values[script[position++]];
				} else if (opcode == 6) {
					value = RequestWorker.lookupTableValue(script[position++], (byte) 1);
				} else if (opcode == 7) {
					value = client.runEnergy * -1704784073;
				} else if (opcode == 8) {
					value = 2128463673 * client.weight;
				} else if (opcode == 9) {
					// Opcode 9 takes no operand and negates only the value after it: {1, 3, 9, 2,
					// 3, 0} gives currentLevels[3] - baseLevels[3].
					subtract = true;
					continue;
				} else {
					// an unknown instruction makes the value unusable
					return -1;
				}

				total = subtract ? total - value : total + value;
				// Reset so that later values are added again.
				subtract = false;
			}
		} catch (RuntimeException e) {
			throw client.wrapException(e, "ConditionEvaluator.evaluate(" + ')');
		}
	}
}
