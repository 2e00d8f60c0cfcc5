// The drawing page (src/main/assets/index.html) in Debian's headless Chromium.
const { test, before, after, beforeEach } = require('node:test');
const assert = require('node:assert');
const path = require('node:path');
const { chromium } = require('playwright-core');

const PAGE = 'file://' + path.resolve(__dirname, '../../main/assets/index.html') + '#local:newimage01';
let browser, page, logs;

before(async () => {
  browser = await chromium.launch({
    executablePath: '/usr/bin/chromium',
    args: ['--headless', '--no-sandbox', '--disable-gpu', '--disable-background-networking',
      '--disable-component-update', '--no-first-run'],
  });
});
after(() => browser.close());

beforeEach(async () => {
  page = await browser.newPage({ viewport: { width: 800, height: 480 } });
  logs = [];
  page.on('console', (m) => m.type() == 'log' && logs.push(m.text()));
  await page.goto(PAGE);
});

const pixel = (x, y) => page.evaluate(([x, y]) => Array.from(ctx.getImageData(x, y, 1, 1).data), [x, y]);
// a w x h picture, red on the left half and blue on the right, as a PNG data URL
const picture = (w, h) => page.evaluate(([w, h]) => {
  const c = document.createElement('canvas');
  c.width = w;
  c.height = h;
  const x = c.getContext('2d');
  x.fillStyle = '#ff0000';
  x.fillRect(0, 0, w / 2, h);
  x.fillStyle = '#0000ff';
  x.fillRect(w / 2, 0, w / 2, h);
  return c.toDataURL('image/png');
}, [w, h]);

async function drag(y) {
  const box = await page.locator('canvas').boundingBox();
  await page.mouse.move(box.x + 10, box.y + y);
  await page.mouse.down();
  await page.mouse.move(box.x + 100, box.y + y, { steps: 5 });
  await page.mouse.up();
}

test('picks log their message; dragging draws with the chosen tool and colour', async () => {
  assert.deepStrictEqual(await pixel(50, 50), [255, 255, 255, 255]);
  await page.click('button[title="#ff0000"]');
  await drag(50);
  assert.deepStrictEqual(await pixel(50, 50), [255, 0, 0, 255]);

  await page.click('text=Eraser');
  await drag(50);
  assert.deepStrictEqual(await pixel(50, 50), [255, 255, 255, 255]);
  assert.deepStrictEqual(logs, ['ACTION_COLORS::#ff0000', 'ACTION_TOOLS::eraser']);
});

test('menu items log their messages; Save sends the canvas as a PNG', async () => {
  for (const item of ['Open', 'Save', 'Paste URL']) {
    await page.click('text=Menu');
    await page.click('text=' + item);
  }
  const canvas = await page.evaluate(() => canvas.toDataURL('image/png'));
  assert.deepStrictEqual(logs, ['ACTION_MENU::', 'UPLOAD_IMAGE', 'ACTION_MENU::',
    'SAVE_FILE_DATA###' + canvas, 'ACTION_MENU::', 'PASTE_URL_ACTION::']);
  assert.match(canvas, /^data:image\/png;base64,/);
});

test('update_image_Canvas resizes and draws, but not past the maximum side', async () => {
  const src = await picture(40, 30);
  await page.evaluate((src) => update_image_Canvas(src, 40, 30), src);
  await page.waitForFunction(() => canvas.width == 40 && canvas.height == 30);
  assert.deepStrictEqual(await pixel(5, 5), [255, 0, 0, 255]);
  assert.deepStrictEqual(await pixel(35, 25), [0, 0, 255, 255]);

  await page.evaluate((src) => update_image_Canvas(src, 5000, 30), src);
  assert.match(logs.pop(), /^SIZE_SCREN_ERROR::.*4096/);
  assert.strictEqual(await page.evaluate(() => canvas.width), 40);
});

test('the two-part load gives the same picture as the one-part load', async () => {
  const src = await picture(60, 20);
  await page.evaluate((src) => {
    addDataLargeImage1(src.substring(0, src.length / 2));
    addDataLargeImage2(src.substring(src.length / 2));
    update_large_image_Canvas(60, 20);
  }, src);
  await page.waitForFunction(() => canvas.width == 60);
  assert.strictEqual(await page.evaluate(() => canvas.toDataURL('image/png')), src);
});

test('paste_from_url draws at the top left and keeps the canvas size', async () => {
  const size = await page.evaluate(() => [canvas.width, canvas.height]);
  await page.evaluate((src) => paste_from_url(src), await picture(20, 10));
  await page.waitForFunction(() => ctx.getImageData(5, 5, 1, 1).data[1] == 0);
  assert.deepStrictEqual(await pixel(15, 5), [0, 0, 255, 255]);
  assert.deepStrictEqual(await pixel(25, 5), [255, 255, 255, 255]);
  assert.deepStrictEqual(await page.evaluate(() => [canvas.width, canvas.height]), size);
});

test('saveLocalCanvas keeps the picture for the next load', async () => {
  await page.evaluate((src) => update_image_Canvas(src, 40, 30), await picture(40, 30));
  await page.waitForFunction(() => canvas.width == 40);
  const kept = await page.evaluate(() => { saveLocalCanvas(); return canvas.toDataURL('image/png'); });
  await page.reload();
  await page.waitForFunction(() => canvas.width == 40);
  assert.strictEqual(await page.evaluate(() => canvas.toDataURL('image/png')), kept);
});
